package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable notification with text, up to five picture URLs, contact data, timing strings, an
 * optional offer and segment, and local flags. UpdateObject refreshes the server-supplied fields
 * in place, and compareTo orders notifications by SentMiliSeconds parsed as a number.
 */
public class Notification implements Serializable {

    public String ProviderName;
    public String AnswerText;
    public String Description;
    public int TypeOfNotification;
    public String Content;
    public String PictureUrl;
    public String PictureUrl1;
    public String PictureUrl2;
    public String PictureUrl3;
    public String PictureUrl4;
    public String Email;
    public String Phone;
    public int ID;
    public Boolean isRead = false;
    public String Expires;
    public String SentDate;
    public String LongMessage;
    public String LongMessage2;
    public String LongMessage3;
    public String Title;
    public Offer Offer;
    public SegmentDetails Segment;
    public Boolean isLiked = false;
    public String ExpiresMiliSeconds;
    public String SentMiliSeconds;
    public Boolean Visible = true;
    public String LocationString;
    /**
     * Defaults to true until a refresh or the deserialized data sets it.
     */
    public Boolean isSystemMessage = true;
    public long TicketID;
    public String ConditionsUrl;


    /**
     * Leaves ID, AnswerText, isRead, isLiked and Visible untouched, so the user's read, like and
     * visibility marks persist across a refresh. Segment and Offer are assigned by reference, so
     * both objects then share the same instances.
     */
    public void UpdateObject(Notification n) {
        ProviderName = n.ProviderName;
        Title = n.Title;
        Description = n.Description;
        Content = n.Content;
        PictureUrl = n.PictureUrl;
        PictureUrl1 = n.PictureUrl1;
        PictureUrl2 = n.PictureUrl2;
        PictureUrl3 = n.PictureUrl3;
        PictureUrl4 = n.PictureUrl4;
        Email = n.Email;
        Phone = n.Phone;
        Expires = n.Expires;
        SentDate = n.SentDate;
        LongMessage = n.LongMessage;
        LongMessage2 = n.LongMessage2;
        LongMessage3 = n.LongMessage3;
        ConditionsUrl = n.ConditionsUrl;
        Segment = n.Segment;
        Offer = n.Offer;
        ExpiresMiliSeconds = n.ExpiresMiliSeconds;
        SentMiliSeconds = n.SentMiliSeconds;
        TypeOfNotification = n.TypeOfNotification;
        LocationString = n.LocationString;
        isSystemMessage = n.isSystemMessage;
        TicketID = n.TicketID;
    }

    /**
     * The class does not implement Comparable, so callers invoke this directly. For example,
     * SentMiliSeconds "1000" against "2000" gives -1, and the reverse gives 1.
     */
    public int compareTo(Notification o) {
        // Stays 0 if either value is null or not a whole number, because parseLong throws
        // NumberFormatException and the catch leaves the result unchanged. Such a notification
        // then compares equal to any other.
        int result = 0;
        try {
            long myInt = Long.parseLong(this.SentMiliSeconds);
            long otherInt = Long.parseLong(o.SentMiliSeconds);
            if (myInt < otherInt) {
                result = -1;
            } else if (myInt > otherInt) {
                result = 1;
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
