/*
 * Bundles the lists for four item kinds, the links list and a category list per item kind into one
 * serializable object. Nothing is initialised here, so any list may be null.
 */
package si.branevia.infohub.Models;

import java.io.Serializable;
import java.util.List;

public class InfoHubData implements Serializable {

    public List<Pobuda> Pobude;
    public List<Sosed> Sosed;
    public List<Dogodek> Dogodki;
    public List<Povezave> Povezave;
    public List<Ozavescen> OzavescenObcanList;
    public List<Kategorija> kategorijeSosedSosedu;
    public List<Kategorija> kategorijePobud;
    public List<Kategorija> kategorijeDogodki;
    public List<Kategorija> kategorijeOzavescen;
}
