package com.zenravio.exclmail;

import android.app.Application;

import com.zenravio.exclmail.model.AccountModel;

import jagerfield.mobilecontactslibrary.Contact.Contact;

import java.util.ArrayList;

/**
 * Holds the state the screens share: the accounts SplashScreen found ("All" first) and the
 * contacts the user checked for export.
 */
public class App extends Application {
    public static ArrayList<AccountModel> accountModels = new ArrayList<>();
    public static ArrayList<Contact> selectedContacts = new ArrayList<>();
}
