/*
 * Serializable event record with content, contact, location, timing and local read or visibility
 * state, refreshed in place by UpdateObject.
 */
package si.branevia.infohub.Models;

import java.io.Serializable;

public class Dogodek implements Serializable {

    public String ClientID;
    public String ID;
    public String Title;
    public String Content;
    public String Address;
    public String SegmentLogoPath;
    public String DogodekCategory;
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
    public String Expires;
    public String Longitude;
    public String Latitude;
    public Boolean Visible = true;
    public String Starts;
    public String Hash;
    public String cID;
    public String sID;
    public String CategoryString;
    public String SentMiliSeconds;

    /**
     * Copies every field from d except isRead, Visible, Hash, cID, sID and SentMiliSeconds. Read
     * and visibility marks set on this object therefore survive a refresh, and those three keys
     * and the send time keep their current values.
     */
    public void UpdateObject(Dogodek d) {
        ClientID = d.ClientID;
        ID = d.ID;
        Title = d.Title;
        Content = d.Content;
        Address = d.Address;
        SegmentLogoPath = d.SegmentLogoPath;
        DogodekCategory = d.DogodekCategory;
        ImageBytes = d.ImageBytes;
        ImageBytes2 = d.ImageBytes2;
        SegmentTitle = d.SegmentTitle;
        SegmentID = d.SegmentID;
        AnswerText = d.AnswerText;
        AnswerSentDate = d.AnswerSentDate;
        CreatedDate = d.CreatedDate;
        Name = d.Name;
        Phone = d.Phone;
        Email = d.Email;
        Status = d.Status;
        CategoryID = d.CategoryID;
        NumberRead = d.NumberRead;
        Expires = d.Expires;
        Longitude = d.Longitude;
        Latitude = d.Latitude;
        Starts = d.Starts;
        CategoryString = d.CategoryString;
    }
}
