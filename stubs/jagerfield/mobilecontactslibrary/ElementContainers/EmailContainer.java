// Small replacement for the mobile contacts library (not served by any registry here), with only
// the members the app calls; values come from the phone's contacts provider.
package jagerfield.mobilecontactslibrary.ElementContainers;

public class EmailContainer {
    private final String email;

    public EmailContainer(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
