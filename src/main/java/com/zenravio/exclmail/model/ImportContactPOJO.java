package com.zenravio.exclmail.model;

import java.util.ArrayList;

/**
 * One contact read from a spreadsheet row: its index, name, numbers, emails, addresses and
 * birthday text.
 */
public class ImportContactPOJO {
    int index;
    String name;
    ArrayList<String> numbers;
    ArrayList<String> emails;
    ArrayList<String> addresses;
    String bdate;

    public ImportContactPOJO(int index, String name, ArrayList<String> numbers, ArrayList<String> emails,
                             ArrayList<String> addresses, String bdate) {
        this.index = index;
        this.name = name;
        this.numbers = numbers;
        this.emails = emails;
        this.addresses = addresses;
        this.bdate = bdate;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    public String getBdate() {
        return bdate;
    }
}
