// Small replacement for the mobile contacts library (not served by any registry here), with only
// the members the app calls; values come from the phone's contacts provider.
package jagerfield.mobilecontactslibrary.ElementContainers;

public class NumberContainer {
    private final String number;
    private final String normalizedNumber;

    public NumberContainer(String number, String normalizedNumber) {
        this.number = number;
        this.normalizedNumber = normalizedNumber;
    }

    /** The number as it was entered. */
    public String elementValue() {
        return number;
    }

    /** The number in its normalized form; the entered one when the provider has none. */
    public String getNormalizedNumber() {
        return normalizedNumber == null ? number : normalizedNumber;
    }
}
