package com.zenravio.exclmail.model;

import android.text.TextUtils;

/**
 * One contacts account with the number of Data rows it holds. Two models of the same account name
 * and type are equal, so a list keeps one entry per account.
 */
public class AccountModel {
    String accountName;
    String accountType;
    int count;
    String displayName;
    String accountLabel;

    public AccountModel(String accountName, String accountType, int count) {
        this(accountName, accountType, count, null, null);
    }

    public AccountModel(String accountName, String accountType, int count, String displayName, String accountLabel) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.count = count;
        this.displayName = displayName;
        this.accountLabel = accountLabel;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountModel)) return false;
        AccountModel other = (AccountModel) o;
        return TextUtils.equals(accountName, other.accountName) && TextUtils.equals(accountType, other.accountType);
    }

    @Override
    public int hashCode() {
        return (accountName + "/" + accountType).hashCode();
    }
}
