/*
 * Plain data holder with public fields for one comment attached to a notification and segment.
 */
package si.branevia.Eboxx.Models;

import java.util.Date;

public class Comment {

    public int NotificationID;
    public int SegmentID;
    public String ClientID;
    public String ClientHash;
    public Date Datum;
    public String Naslov;
    public String Vsebina;
}
