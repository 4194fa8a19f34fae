/*
 * Serializable support ticket with category, content, creation date, phone and unread-message
 * count. The numeric ID is derived from the text TicketID when UpdateObject runs.
 */
package si.branevia.infohub.Models;

import java.io.Serializable;

public class Ticket implements Serializable {

    public String ClientID;
    public String SegmentID;
    public int ID;
    public String TicketID;
    public String TicketCategory;
    public String TicketContent;
    public String CreatedDate;
    public String Phone;
    public int UnreadMessageCount;

    public void UpdateObject(Ticket t) {
        SegmentID = t.SegmentID;
        ClientID = t.ClientID;
        TicketCategory = t.TicketCategory;
        TicketContent = t.TicketContent;
        // Parses the text ID, so "42" gives 42. A null or non-numeric TicketID throws
        // NumberFormatException at this point, after the first four fields have already been
        // copied and before the rest are.
        ID = Integer.parseInt(t.TicketID);
        TicketID = t.TicketID;
        Phone = t.Phone;
        UnreadMessageCount = t.UnreadMessageCount;
        CreatedDate = t.CreatedDate;
    }
}
