// Small replacement for the mobile contacts library (not served by any registry here), with only
// the members the app calls; values come from the phone's contacts provider.
package jagerfield.mobilecontactslibrary.Contact;

import jagerfield.mobilecontactslibrary.ElementContainers.AddressContainer;
import jagerfield.mobilecontactslibrary.ElementContainers.EmailContainer;
import jagerfield.mobilecontactslibrary.ElementContainers.EventContainer;
import jagerfield.mobilecontactslibrary.ElementContainers.NumberContainer;

import java.util.ArrayList;

/**
 * A contact with its numbers, emails, addresses and birthday, or a section row of a list (only a
 * header). The list's own check state travels with it.
 */
public class Contact {
    String id;
    String lookUpKey;
    String displaydName = "";
    String photoUri;
    final ArrayList<NumberContainer> numbers = new ArrayList<>();
    final ArrayList<EmailContainer> emails = new ArrayList<>();
    final ArrayList<AddressContainer> addresses = new ArrayList<>();
    EventContainer birtdate;
    boolean checked;
    boolean section;
    String header;

    Contact(String id, String lookUpKey, String displaydName, String photoUri) {
        this.id = id;
        this.lookUpKey = lookUpKey;
        this.displaydName = displaydName == null ? "" : displaydName;
        this.photoUri = photoUri;
    }

    /** A section row with the given header. */
    public Contact(String header) {
        this.section = true;
        this.header = header;
    }

    public String getId() {
        return id;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    /** The display name; "" when the contact has none. */
    public String getDisplaydName() {
        return displaydName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public ArrayList<NumberContainer> getNumbers() {
        return numbers;
    }

    public ArrayList<EmailContainer> getEmails() {
        return emails;
    }

    public ArrayList<AddressContainer> getAddresses() {
        return addresses;
    }

    /** The birthday event; null when there is none. */
    public EventContainer getBirtdate() {
        return birtdate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSection() {
        return section;
    }

    public String getHeader() {
        return header;
    }
}
