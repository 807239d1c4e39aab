package com.zenravio.exclmail.interfaces;

/**
 * Told which row of App.accountModels the user picked in AccountAdapter.
 */
public interface AccountCallback {
    void onAccountClicked(int position);
}
