package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable category record of four text fields: Name, Enota, ID and sID.
 */
public class Kategorija implements Serializable {

    public String Name;
    public String Enota;
    public String ID;
    public String sID;

}
