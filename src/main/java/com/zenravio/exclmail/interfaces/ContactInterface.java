package com.zenravio.exclmail.interfaces;

import jagerfield.mobilecontactslibrary.Contact.Contact;

/**
 * Callbacks of ContactAdapter: checks, taps on a row's info and the outcome of a search.
 */
public interface ContactInterface {
    void OnAddMultiSelect(Contact contact);

    void OnRemoveMultiSelect(Contact contact);

    void onItemClicked(int position, Contact contact);

    void OnNoResultFound();

    void OnResultFound();
}
