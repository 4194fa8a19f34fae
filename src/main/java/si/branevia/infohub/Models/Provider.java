/*
 * Describes a provider with its segment, ownership flag and barcode, and turns its raw category
 * key into a label from the app's string resources.
 */
package si.branevia.infohub.Models;

import android.content.Context;

import si.branevia.infohub.R;

public class Provider {

    public int ID;
    public String Title;
    public String Description;
    public String LogoPath;
    public String Country;
    public Segment Segment;
    public String MainSegmentTitle;
    public Boolean isMine = false;
    public long Barcode = 0;


    public String Category;

    /**
     * Maps the stored key to a string resource, so "Sport" becomes R.string.sport. "special" comes
     * back as is, while "Other" and any unrecognised key both give R.string.drugo. A null Category
     * makes the string switch throw NullPointerException.
     */
    public String Category(Context ctx){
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
            case "special":
                return "special";
            case "Other":
                return ctx.getResources().getString(R.string.drugo);
            default:
                return ctx.getResources().getString(R.string.drugo);
        }
    }
}
