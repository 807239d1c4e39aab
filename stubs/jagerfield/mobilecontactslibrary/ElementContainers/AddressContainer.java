// Small replacement for the mobile contacts library (not served by any registry here), with only
// the members the app calls; values come from the phone's contacts provider.
package jagerfield.mobilecontactslibrary.ElementContainers;

public class AddressContainer {
    private final String address;

    public AddressContainer(String address) {
        this.address = address;
    }

    /** The formatted address. */
    public String getAddress() {
        return address;
    }
}
