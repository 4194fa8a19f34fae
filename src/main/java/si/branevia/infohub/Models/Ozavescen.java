package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable awareness-item record with content, location, contact and category data, plus local
 * read and visibility flags. UpdateObject refreshes it in place from a newer copy.
 */
public class Ozavescen implements Serializable {

    public String ClientID;
    public String ID;
    public String Title;
    public String ShortContent;
    public String Content;
    public String Location;
    public String SegmentLogoPath;
    public String OzavescenObcanCategory;
    public String ImageBytes;
    public String ImageBytes2;
    public String SegmentTitle;
    public String SegmentID;
    public Boolean isRead = false;
    public String AnswerText;
    public String AnswerSentDate;
    public String CreatedDate;
    public String Name;
    public String Phone;
    public String Email;
    public String Status;
    public String CategoryID;
    public String NumberRead;
    public Boolean Visible = true;
    public String Hash;
    public String cID;
    public String sID;
    public String CategoryString;
    public String Longitude;
    public String Latitude;

    /**
     * Copies every field except isRead, Visible, Hash, cID, sID, Longitude and Latitude. Local
     * read and visibility marks survive a refresh, and the keys and coordinates keep their current
     * values.
     */
    public void UpdateObject(Ozavescen o) {
        ClientID = o.ClientID;
        ID = o.ID;
        Title = o.Title;
        ShortContent = o.ShortContent;
        Content = o.Content;
        Location = o.Location;
        SegmentLogoPath = o.SegmentLogoPath;
        OzavescenObcanCategory = o.OzavescenObcanCategory;
        ImageBytes = o.ImageBytes;
        ImageBytes2 = o.ImageBytes2;
        SegmentTitle = o.SegmentTitle;
        SegmentID = o.SegmentID;
        AnswerText = o.AnswerText;
        AnswerSentDate = o.AnswerSentDate;
        CreatedDate = o.CreatedDate;
        Name = o.Name;
        Phone = o.Phone;
        Email = o.Email;
        Status = o.Status;
        CategoryID = o.CategoryID;
        NumberRead = o.NumberRead;
        CategoryString = o.CategoryString;
    }

}
