package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable link entry with three name variants, a URL, contact person, email, phone, segment
 * name and logo, status, address, and the Hash, cID and sID keys that the item records also carry.
 */
public class Povezave implements Serializable {

    public String ImePovezaveSl;
    public String ImePovezaveEn;
    public String ImePovezaveDe;
    public String Url;
    public String KontaktnaOseba;
    public String Email;
    public String Telefon;
    public String SegmentName;
    public String SegmentLogo;
    public String ID;
    public String Status;
    public String Address;
    public String Hash;
    public String cID;
    public String sID;
}
