/*
 * Serializable segment summary attached to a notification, with coordinates kept as text, contact
 * fields, a subscription flag, an expiry and an ID.
 */
package si.branevia.infohub.Models;

import java.io.Serializable;

public class SegmentDetails implements Serializable {

    public String Latitude;
    public String Longitude;
    public String Title;
    public String Address;
    public String City;
    public String Website;
    public String Phone;
    public String LogoPath;
    public String Email;
    public Boolean IsSubscribed;
    public String Expires;
    public int ID;

}
