// Small replacement for the mobile contacts library (not served by any registry here), with only
// the members the app calls; values come from the phone's contacts provider.
package jagerfield.mobilecontactslibrary.Contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import jagerfield.mobilecontactslibrary.ElementContainers.AddressContainer;
import jagerfield.mobilecontactslibrary.ElementContainers.EmailContainer;
import jagerfield.mobilecontactslibrary.ElementContainers.EventContainer;
import jagerfield.mobilecontactslibrary.ElementContainers.NumberContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the contacts of one account, or of every account when the type is null, from the
 * contacts provider's Data rows.
 */
public class ContactLoader {
    private static final String[] PROJECTION = {Data.CONTACT_ID, Data.LOOKUP_KEY, Data.DISPLAY_NAME,
            Data.PHOTO_URI, Data.MIMETYPE, Data.DATA1, Data.DATA2, CommonDataKinds.Phone.NORMALIZED_NUMBER};

    public static ArrayList<Contact> load(Context context, String accountName, String accountType) {
        String selection = null;
        String[] args = null;
        if (accountType != null) {
            selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?";
            args = new String[]{accountType, accountName};
        }
        LinkedHashMap<String, Contact> contacts = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(Data.CONTENT_URI, PROJECTION, selection, args, Data.CONTACT_ID)) {
            while (c != null && c.moveToNext()) {
                String id = c.getString(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact(id, c.getString(1), c.getString(2), c.getString(3));
                    contacts.put(id, contact);
                }
                String value = c.getString(5);
                switch (c.getString(4)) {
                    case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        contact.numbers.add(new NumberContainer(value, c.getString(7)));
                        break;
                    case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        contact.emails.add(new EmailContainer(value));
                        break;
                    case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        contact.addresses.add(new AddressContainer(value));
                        break;
                    case CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                        if (c.getInt(6) == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            contact.birtdate = new EventContainer(value);
                        }
                        break;
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
