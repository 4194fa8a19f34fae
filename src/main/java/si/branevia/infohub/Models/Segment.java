/*
 * Serializable segment settings: content rights, notification and hour limits, contact and
 * location data, terms, and the user groups that UserGroupsHelper reads to decide whether to ask
 * the user for a group. The category key is private and is exposed only as a resource label
 * through Category(Context).
 */
package si.branevia.infohub.Models;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import si.branevia.infohub.R;

public class Segment implements Serializable {

    public Boolean ProviderPobudeRights;
    public Boolean ProviderSosedSoseduRights;
    public Boolean ProviderDogodekRights;
    public Boolean ProviderOzavescenObcanRights;
    public int NotificationsLimit;
    public int HoursLimit;
    public int ProviderID;
    public String Address;
    public String City;
    public String Country;
    public String Website;
    public String Phone;
    public String Email;
    public double Latitude;
    public double Longitude;
    public String TagsText;
    public String LogoPath;
    public String Description;
    public String Terms;
    public String GroupsString;
    /**
     * UserGroupsHelper opens its group dialog only while this is 0 and UserGroups is non-empty.
     */
    public int GroupsCount;
    public List<UserGroup> UserGroups;
    /**
     * Starts false and is set to true by UserGroupsHelper when it opens a dialog for this segment,
     * which stops a second dialog from opening.
     */
    public Boolean userSelectedGroup = false;
    private String Category;
    public Boolean IsMainSender;
    
    /**
     * Same mapping as Provider.Category but without a "special" case, so "special" falls to
     * default and yields R.string.drugo. A null key makes the switch throw NullPointerException.
     */
    public String Category(Context ctx) {
        switch (Category) {
            case "Sport":
                return ctx.getResources().getString(R.string.sport);
            case "Culture":
                return ctx.getResources().getString(R.string.kultura);
            case "Culinary":
                return ctx.getResources().getString(R.string.kulinarika);
            case "Tourism":
                return ctx.getResources().getString(R.string.turizem);
            case "Education":
                return ctx.getResources().getString(R.string.solstvo);
            case "Other":
                return ctx.getResources().getString(R.string.drugo);
            default:
                return ctx.getResources().getString(R.string.drugo);
        }
    }
}
