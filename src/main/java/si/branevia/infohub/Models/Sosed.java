/*
 * Serializable neighbour-post record with content, location, contact and category data, a URL, a
 * duration, a send time and local read and visibility flags. UpdateObject refreshes it in place
 * from a newer copy.
 */
package si.branevia.infohub.Models;

import java.io.Serializable;

public class Sosed implements Serializable {

    public String ClientID;
    public String ID;
    public String Title;
    public String Content;
    public String Location;
    public String SegmentLogoPath;
    public String PobudaCategory;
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
    public String URL;
    public String Duration;
    public String SentMiliSeconds;
    public String MainSegmentTitle;
    public String Hash;
    public String cID;
    public String sID;
    public String CategoryString;
    public String Latitude;
    public String Longitude;

    /**
     * Copies every field except isRead, Visible, SentMiliSeconds, Hash, cID, sID, Latitude and
     * Longitude. Read and visibility marks, the send time, the keys and the coordinates therefore
     * survive a refresh, while MainSegmentTitle, URL and Duration are updated.
     */
    public void UpdateObject(Sosed p) {
        ClientID = p.ClientID;
        ID = p.ID;
        Title = p.Title;
        Content = p.Content;
        Location = p.Location;
        SegmentLogoPath = p.SegmentLogoPath;
        PobudaCategory = p.PobudaCategory;
        ImageBytes = p.ImageBytes;
        ImageBytes2 = p.ImageBytes2;
        SegmentTitle = p.SegmentTitle;
        MainSegmentTitle = p.MainSegmentTitle;
        SegmentID = p.SegmentID;
        AnswerText = p.AnswerText;
        AnswerSentDate = p.AnswerSentDate;
        CreatedDate = p.CreatedDate;
        Name = p.Name;
        Phone = p.Phone;
        Email = p.Email;
        Status = p.Status;
        CategoryID = p.CategoryID;
        NumberRead = p.NumberRead;
        URL = p.URL;
        Duration = p.Duration;
        CategoryString = p.CategoryString;
    }


}
