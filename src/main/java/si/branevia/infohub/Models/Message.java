package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable chat message with sender, send time, text, ticket reference, a numeric ID and a
 * flag for messages from the mobile user.
 */
public class Message implements Serializable {

    public String Sender;
    public String SentTime;
    public boolean isMessageFromMobileUser;
    public String Text;
    public String TicketID;
    public int ID;

    /**
     * Copies every field but ID, so this object's numeric ID is kept.
     */
    public void UpdateObject(Message m) {
        Sender = m.Sender;
        SentTime = m.SentTime;
        isMessageFromMobileUser = m.isMessageFromMobileUser;
        Text = m.Text;
        TicketID = m.TicketID;
    }
}
