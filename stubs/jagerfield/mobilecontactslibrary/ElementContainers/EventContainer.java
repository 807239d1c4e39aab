// Small replacement for the mobile contacts library (not served by any registry here), with only
// the members the app calls; values come from the phone's contacts provider.
package jagerfield.mobilecontactslibrary.ElementContainers;

public class EventContainer {
    private final String startDate;

    public EventContainer(String startDate) {
        this.startDate = startDate;
    }

    public String getEventStartDate() {
        return startDate;
    }
}
