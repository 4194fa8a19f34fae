/*
 * Holds the user's chosen filter criteria and applies them to lists of Notification, Pobuda,
 * Ozavescen, Povezave, Dogodek and Sosed. Each setter takes a picker index, records it in a public
 * *Pos field so the picker can show it again, and turns it into a threshold: milliseconds,
 * percent, distance, page size or a status code. Each getFiltered method works on a copy of its
 * input. It applies the criteria that type supports one stage at a time, gathering rejects and
 * removing them, and then cuts the result to the page size. isFilterActive is shared state that
 * each getFiltered call resets and then sets again, so it describes only the most recent call.
 */
package si.branevia.infohub.Helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Povezave;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;

public class Filter {
    /**
     * Window in milliseconds counted back from now; 0 turns the sent-time filter off.
     */
    private long sentTimeSelected = 0;
    /**
     * Minimum offer discount in percent; 0 turns the discount filter off.
     */
    private int discountSelected = 0;
    /**
     * Radius compared directly with Location.distanceTo, which returns meters; 0 turns the
     * distance filter off.
     */
    private int distanceSelected = 0;
    /**
     * Window in milliseconds counted forward from now, within which an expiry must fall; 0 turns
     * the expiration filter off.
     */
    private long expirationTimeSelected = 0;
    /**
     * Status code that Pobuda, Ozavescen and Dogodek items must match; "" or "Brez vrednosti"
     * means no status filter.
     */
    private String statusSelected = "";
    /**
     * Separate status for Sosed, whose picker offers only the codes "0" and "2".
     */
    private String statusSelectedS = "";
    /**
     * Accepted category values; an empty list turns the category filter off.
     */
    private List<String> categorijaSelected = new ArrayList<>();
    private int perPageSelected = 0;
    /**
     * An item passes the provider filter if its segment title equals the Title of any provider
     * here; an empty list turns the filter off.
     */
    private List<Provider> providersSelected;
    /**
     * Reference point for the distance filter; when both lat and lon are 0, the distance stage
     * removes nothing.
     */
    private double lat = 0;
    private double lon = 0;
    /**
     * Needed to build the Geocoder used by the distance filter.
     */
    private Context ctx;
    /**
     * Picker indices as last set, kept separately from the derived thresholds.
     */
    public int sentTimePos = 0;
    public int discountPos = 0;
    public int distancePos = 0;
    public int expiratiPos = 0;
    public int statusPos = 0;
    public int statusPosS = 0;
    public int perPagePos = 0;
    /**
     * Per-provider selection flags, stored exactly as passed to setProviders; null after clear().
     */
    public boolean[] selectedProv = null ;

    /**
     * Reflects only the last getFiltered call: reset to false at its start and set to true when
     * that call finds any criterion in effect.
     */
    public Boolean isFilterActive = false;

    public Filter(Context ctx) {
        this.ctx = ctx;
        providersSelected = new ArrayList<>();
    }

    /**
     * Indices 1..7 give that many days, 8 gives 14 days and 9 gives 21 days; 0 or any other index
     * turns the filter off. For example, index 8 gives 14*24*60*60*1000 = 1,209,600,000 ms. The
     * int product stays below Integer.MAX_VALUE even for 21 days (1,814,400,000), so widening it
     * to long is exact.
     */
    public void setSentTimeSelected(int index) {
        sentTimePos = index;
        switch (index) {
            case 0:
                sentTimeSelected = 0;
                break;
            case 1:
                sentTimeSelected = 24 * 60 * 60 * 1000;
                break;
            case 2:
                sentTimeSelected = 2 * 24 * 60 * 60 * 1000;
                break;
            case 3:
                sentTimeSelected = 3 * 24 * 60 * 60 * 1000;
                break;
            case 4:
                sentTimeSelected = 4 * 24 * 60 * 60 * 1000;
                break;
            case 5:
                sentTimeSelected = 5 * 24 * 60 * 60 * 1000;
                break;
            case 6:
                sentTimeSelected = 6 * 24 * 60 * 60 * 1000;
                break;
            case 7:
                sentTimeSelected = 7 * 24 * 60 * 60 * 1000;
                break;
            case 8:
                sentTimeSelected = 14 * 24 * 60 * 60 * 1000;
                break;
            case 9:
                sentTimeSelected = 21 * 24 * 60 * 60 * 1000;
                break;
            default:
                sentTimeSelected = 0;
                break;
        }
    }

    /**
     * Index n in 0..20 gives n*5 percent, so index 3 gives 15; any other index gives 0, which
     * turns the filter off.
     */
    public void setDiscountSelected(int index) {
        discountPos = index;
        switch (index) {
            case 0:
                discountSelected = 0;
                break;
            case 1:
                discountSelected = 5;
                break;
            case 2:
                discountSelected = 10;
                break;
            case 3:
                discountSelected = 15;
                break;
            case 4:
                discountSelected = 20;
                break;
            case 5:
                discountSelected = 25;
                break;
            case 6:
                discountSelected = 30;
                break;
            case 7:
                discountSelected = 35;
                break;
            case 8:
                discountSelected = 40;
                break;
            case 9:
                discountSelected = 45;
                break;
            case 10:
                discountSelected = 50;
                break;
            case 11:
                discountSelected = 55;
                break;
            case 12:
                discountSelected = 60;
                break;
            case 13:
                discountSelected = 65;
                break;
            case 14:
                discountSelected = 70;
                break;
            case 15:
                discountSelected = 75;
                break;
            case 16:
                discountSelected = 80;
                break;
            case 17:
                discountSelected = 85;
                break;
            case 18:
                discountSelected = 90;
                break;
            case 19:
                discountSelected = 95;
                break;
            case 20:
                discountSelected = 100;
                break;
            default:
                discountSelected = 0;
                break;
        }
    }

    /**
     * Stores the coordinates together with the radius, so callers pass the current location each
     * time a distance is chosen. Indices 1..5 give 1, 5, 10, 25 and 50; 0 or any other index turns
     * the filter off.
     */
    public void setDistanceSelected(int index, double latitude, double longitude) {
        distancePos = index;
        lat = latitude;
        lon = longitude;
        switch (index) {
            case 0:
                distanceSelected = 0;
                break;
            case 1:
                distanceSelected = 1;
                break;
            case 2:
                distanceSelected = 5;
                break;
            case 3:
                distanceSelected = 10;
                break;
            case 4:
                distanceSelected = 25;
                break;
            case 5:
                distanceSelected = 50;
                break;
            default:
                distanceSelected = 0;
                break;
        }
    }

    /**
     * Same scheme as setSentTimeSelected, except that index 8 is 8 days, 9 is 14 days and 10 is 21
     * days.
     */
    public void setExpirationTimeSelected(int index) {
        expiratiPos = index;
        switch (index) {
            case 0:
                expirationTimeSelected = 0;
                break;
            case 1:
                expirationTimeSelected = 24 * 60 * 60 * 1000;
                break;
            case 2:
                expirationTimeSelected = 2 * 24 * 60 * 60 * 1000;
                break;
            case 3:
                expirationTimeSelected = 3 * 24 * 60 * 60 * 1000;
                break;
            case 4:
                expirationTimeSelected = 4 * 24 * 60 * 60 * 1000;
                break;
            case 5:
                expirationTimeSelected = 5 * 24 * 60 * 60 * 1000;
                break;
            case 6:
                expirationTimeSelected = 6 * 24 * 60 * 60 * 1000;
                break;
            case 7:
                expirationTimeSelected = 7 * 24 * 60 * 60 * 1000;
                break;
            case 8:
                expirationTimeSelected = 8 * 24 * 60 * 60 * 1000;
                break;
            case 9:
                expirationTimeSelected = 14 * 24 * 60 * 60 * 1000;
                break;
            case 10:
                expirationTimeSelected = 21 * 24 * 60 * 60 * 1000;
                break;
            default:
                expirationTimeSelected = 0;
                break;
        }
    }

    /**
     * Indices 1..3 give the codes "0", "1" and "2". Index 0 and unknown indices store "Brez
     * vrednosti", which the get methods treat like "", meaning no status filter.
     */
    public void setStatusSelected(int index) {
        statusPos = index;
        switch (index) {
            case 0:
                statusSelected = "Brez vrednosti";
                break;
            case 1:
                statusSelected = "0";
                break;
            case 2:
                statusSelected = "1";
                break;
            case 3:
                statusSelected = "2";
                break;
            default:
                statusSelected = "Brez vrednosti";
                break;
        }
    }

    /**
     * Sosed variant with two codes only: index 1 gives "0" and index 2 gives "2".
     */
    public void setStatusSelectedS(int index) {
        statusPosS = index;
        switch (index) {
            case 0:
                statusSelectedS = "Brez vrednosti";
                break;
            case 1:
                statusSelectedS = "0";
                break;
            case 2:
                statusSelectedS = "2";
                break;
            default:
                statusSelectedS = "Brez vrednosti";
                break;
        }
    }

    /**
     * Indices 1..4 allow 10, 20, 50 or 100 items; 0 means no limit.
     */
    public void setPerPageSelected(int index) {
        perPagePos = index;
        switch (index) {
            case 0:
                perPageSelected = 0;
                break;
            case 1:
                perPageSelected = 10;
                break;
            case 2:
                perPageSelected = 20;
                break;
            case 3:
                perPageSelected = 50;
                break;
            case 4:
                perPageSelected = 100;
                break;
            default:
                perPageSelected = 0;
                break;
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it also
     * change filtering.
     */
    public void setCategorySelected(List<String> categories) {
        categorijaSelected = categories;
    }

    /**
     * Puts every threshold back to the value that makes each getFiltered method skip that
     * criterion. The providers list is emptied in place rather than replaced.
     */
    public void clear() {
        isFilterActive = false;
        sentTimeSelected = 0;
        discountSelected = 0;
        distanceSelected = 0;
        expirationTimeSelected = 0;
        statusSelected = "";
        statusSelectedS = "";
        categorijaSelected = new ArrayList<String>();
        perPageSelected = 0;
        providersSelected.clear();

        sentTimePos = 0;
        discountPos = 0;
        distancePos = 0;
        expiratiPos = 0;
        perPagePos = 0;
        selectedProv = null;
    }
    /**
     * Stages run in this order: sent time, provider, discount, distance, expiration, page size.
     * Each stage collects rejects in removeList and removes them after the loop, because removing
     * from filtered while iterating it would throw ConcurrentModificationException. Copying first
     * leaves the caller's list unchanged.
     */
    public List<Notification> getFilteredNotifications(List<Notification> notifications) {
        Boolean isUnder;
        isFilterActive = false;
        List<Notification> filtered = new ArrayList<Notification>();
        filtered.addAll(notifications);
        List<Notification> removeList = new ArrayList<Notification>();

        if (sentTimeSelected != 0) {
            isFilterActive = true;
            // Anything sent before this cutoff is dropped. With a 1-day window and now =
            // 1,000,000,000,000, the cutoff is 913,600,000,000, so an item sent at 900,000,000,000
            // is removed.
            long over = System.currentTimeMillis() - sentTimeSelected;
            for (Notification notification : filtered) {
                // SentMiliSeconds holds epoch milliseconds as text; a non-numeric value makes
                // parseLong throw NumberFormatException, which this method does not catch.
                if (Long.parseLong(notification.SentMiliSeconds) < over)
                    removeList.add(notification);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        // An item is kept when Segment.Title equals the Title of at least one selected provider.
        if (providersSelected.size() > 0) {
            isFilterActive = true;
            for (Notification notification : filtered) {
                isUnder = true;
                for (Provider provider : providersSelected) {
                    if (provider.Title.equals(notification.Segment.Title))
                        isUnder = false;
                }
                if (isUnder)
                    removeList.add(notification);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        // Once a minimum is set, items without an Offer are dropped. With a minimum of 15,
        // Discount 15 or 20 stays and Discount 10 goes.
        if (discountSelected != 0) {
            isFilterActive = true;
            for (Notification notification : filtered) {
                if (notification.Offer != null) {
                    if (notification.Offer.Discount < discountSelected)
                        removeList.add(notification);
                } else
                    removeList.add(notification);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        try {
            if (distanceSelected != 0) {
                // With no location (both 0), no item is removed, yet the filter still counts as
                // active further down.
                if (lat != 0 && lon != 0) {
                    Location myLoc = new Location("myLoc");
                    Location senderLoc = new Location("senderLoc");
                    myLoc.setLatitude(lat);
                    myLoc.setLongitude(lon);

                    for (Notification notification : filtered) {
                        double longitude;
                        double latitude = 0;
                        // Address and City are joined with no separator and geocoded once per
                        // item; the first result gives the sender's position.
                        String addressInfo = notification.Segment.Address +
                                notification.Segment.City;
                        Geocoder geo = new Geocoder(ctx, Locale.getDefault());
                        List<Address> addressList = geo.getFromLocationName(addressInfo, 1);
                        Address ad = addressList.get(0);
                        longitude = ad.getLongitude();
                        latitude = ad.getLatitude();

                        senderLoc.setLatitude(latitude);
                        senderLoc.setLongitude(longitude);
                        // Items farther than distanceSelected meters from the stored point are
                        // dropped.
                        if (myLoc.distanceTo(senderLoc) > distanceSelected)
                            removeList.add(notification);

                    }
                }
                isFilterActive = true;
            }
        }catch (IOException e)
        {
            // An IOException ends the loop early. Items already in removeList are still removed
            // below, and items not yet checked are kept.
            e.printStackTrace();
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (expirationTimeSelected != 0) {
            isFilterActive = true;
            // Keeps items that expire no later than now plus the window, using the Offer's expiry
            // when an Offer exists and the notification's own otherwise. With a 2-day window, an
            // offer expiring in 3 days is dropped.
            long latestExpiry = System.currentTimeMillis() + expirationTimeSelected;
            for (Notification notification : filtered) {
                if (notification.Offer != null) {
                    if (Long.parseLong(notification.Offer.ExpiresMiliSeconds) > latestExpiry)
                        removeList.add(notification);
                } else if (Long.parseLong(notification.ExpiresMiliSeconds) > latestExpiry)
                    removeList.add(notification);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (perPageSelected != 0) {
            isFilterActive = true;
            // subList gives a view of the first perPageSelected elements backed by the copy. With
            // 50 items and a page size of 20, the first 20 are returned.
            if (perPageSelected < filtered.size())
                filtered = filtered.subList(0, perPageSelected);
        }
        return filtered;
    }

    /**
     * Same staged approach with sent time, provider (matched on SegmentTitle), status, category
     * and page size; there is no discount, distance or expiration stage.
     */
    public List<Pobuda> getFilteredPobude(List<Pobuda> pobude) {
        Boolean isUnder;
        isFilterActive = false;
        List<Pobuda> filtered = new ArrayList<Pobuda>();
        filtered.addAll(pobude);
        List<Pobuda> removeList = new ArrayList<Pobuda>();

        if (sentTimeSelected != 0) {
            isFilterActive = true;
            long over = System.currentTimeMillis() - sentTimeSelected;
            for (Pobuda pobuda : filtered) {
                if (Long.parseLong(pobuda.SentMiliSeconds) < over)
                    removeList.add(pobuda);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (providersSelected.size() > 0) {
            isFilterActive = true;
            for (Pobuda pobuda : filtered) {
                isUnder = true;
                for (Provider provider : providersSelected) {
                    if (provider.Title.equals(pobuda.SegmentTitle))
                        isUnder = false;
                }
                if (isUnder)
                    removeList.add(pobuda);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        // Items whose Status is null pass; only non-null statuses that differ from the chosen code
        // are removed.
        if (!statusSelected.equals("") && !statusSelected.equals("Brez vrednosti")) {
            isFilterActive = true;
            for (Pobuda pobuda : filtered) {
                if (pobuda.Status != null) {
                    if (!pobuda.Status.equals(statusSelected))
                        removeList.add(pobuda);
                }
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        // A category passes only on exact equality with one of the selected values. Items with a
        // null category are removed whenever any category is chosen.
        if (categorijaSelected.size() != 0) {
            isFilterActive = true;
            for (Pobuda pobuda : filtered) {
                if (pobuda.PobudaCategory != null) {
                    int counter = 0;
                    for (String cat : categorijaSelected) {
                        if (pobuda.PobudaCategory.equals(cat))
                            counter++;
                    }
                    if (counter == 0)
                        removeList.add(pobuda);
                } else
                    removeList.add(pobuda);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (perPageSelected != 0) {
            isFilterActive = true;
            if (perPageSelected < filtered.size())
                filtered = filtered.subList(0, perPageSelected);
        }
        return filtered;
    }

    /**
     * Stages: provider, status, category on OzavescenObcanCategory, then page size; sent time is
     * not checked.
     */
    public List<Ozavescen> getFilteredOzavescen(List<Ozavescen> ozavescenList) {
        Boolean isUnder;
        isFilterActive = false;
        List<Ozavescen> filtered = new ArrayList<Ozavescen>();
        filtered.addAll(ozavescenList);
        List<Ozavescen> removeList = new ArrayList<Ozavescen>();

        if (providersSelected.size() > 0) {
            isFilterActive = true;
            for (Ozavescen ozavescen : filtered) {
                isUnder = true;
                for (Provider provider : providersSelected) {
                    if (provider.Title.equals(ozavescen.SegmentTitle))
                        isUnder = false;
                }
                if (isUnder)
                    removeList.add(ozavescen);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (!statusSelected.equals("") && !statusSelected.equals("Brez vrednosti")) {
            isFilterActive = true;
            for (Ozavescen ozavescen : filtered) {
                if (ozavescen.Status != null) {
                    if (!ozavescen.Status.equals(statusSelected))
                        removeList.add(ozavescen);
                }
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (categorijaSelected.size() != 0) {
            isFilterActive = true;
            for (Ozavescen ozavescen : filtered) {
                if (ozavescen.OzavescenObcanCategory != null) {
                    int counter = 0;
                    for (String cat : categorijaSelected) {
                        if (ozavescen.OzavescenObcanCategory.equals(cat))
                            counter++;
                    }
                    if (counter == 0)
                        removeList.add(ozavescen);
                } else
                    removeList.add(ozavescen);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (perPageSelected != 0) {
            isFilterActive = true;
            if (perPageSelected < filtered.size())
                filtered = filtered.subList(0, perPageSelected);
        }
        return filtered;
    }

    /**
     * Only the provider stage runs, matched on SegmentName. The page size and the other criteria
     * do not limit this list.
     */
    public List<Povezave> getFilteredPovezave(List<Povezave> povezave) {
        Boolean isUnder;
        isFilterActive = false;
        List<Povezave> filtered = new ArrayList<Povezave>();
        filtered.addAll(povezave);
        List<Povezave> removeList = new ArrayList<Povezave>();

        if (providersSelected.size() > 0) {
            isFilterActive = true;
            for (Povezave povezave1 : filtered) {
                isUnder = true;
                for (Provider provider : providersSelected) {
                    if (provider.Title.equals(povezave1.SegmentName))
                        isUnder = false;
                }
                if (isUnder)
                    removeList.add(povezave1);
            }
        }

        filtered.removeAll(removeList);
        removeList.clear();
        return filtered;
    }

    /**
     * Stages: provider, status, category on DogodekCategory, then page size.
     */
    public List<Dogodek> getFilteredDogodek(List<Dogodek> dogodki) {
        Boolean isUnder;
        isFilterActive = false;
        List<Dogodek> filtered = new ArrayList<Dogodek>();
        filtered.addAll(dogodki);
        List<Dogodek> removeList = new ArrayList<Dogodek>();

        if (providersSelected.size() > 0) {
            isFilterActive = true;
            for (Dogodek dogodek : filtered) {
                isUnder = true;
                for (Provider provider : providersSelected) {
                    if (provider.Title.equals(dogodek.SegmentTitle))
                        isUnder = false;
                }
                if (isUnder)
                    removeList.add(dogodek);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (!statusSelected.equals("") && !statusSelected.equals("Brez vrednosti")) {
            isFilterActive = true;
            for (Dogodek dogodek : filtered) {
                if (dogodek.Status != null) {
                    if (!dogodek.Status.equals(statusSelected))
                        removeList.add(dogodek);
                }
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (categorijaSelected.size() != 0) {
            isFilterActive = true;
            for (Dogodek dogodek : filtered) {
                if (dogodek.DogodekCategory != null) {
                    int counter = 0;
                    for (String cat : categorijaSelected) {
                        if (dogodek.DogodekCategory.equals(cat))
                            counter++;
                    }
                    if (counter == 0)
                        removeList.add(dogodek);
                } else
                    removeList.add(dogodek);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (perPageSelected != 0) {
            isFilterActive = true;
            if (perPageSelected < filtered.size())
                filtered = filtered.subList(0, perPageSelected);
        }
        return filtered;
    }

    /**
     * Like getFilteredPobude, but the status stage uses statusSelectedS and the category stage
     * compares CategoryID.
     */
    public List<Sosed> getFilteredSosed(List<Sosed> sosedi) {
        Boolean isUnder;
        isFilterActive = false;
        List<Sosed> filtered = new ArrayList<Sosed>();
        filtered.addAll(sosedi);
        List<Sosed> removeList = new ArrayList<Sosed>();

        if (sentTimeSelected != 0) {
            isFilterActive = true;
            long over = System.currentTimeMillis() - sentTimeSelected;
            for (Sosed sosed : filtered) {
                if (Long.parseLong(sosed.SentMiliSeconds) < over)
                    removeList.add(sosed);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (providersSelected.size() > 0) {
            isFilterActive = true;
            for (Sosed sosed : filtered) {
                isUnder = true;
                for (Provider provider : providersSelected) {
                    if (provider.Title.equals(sosed.SegmentTitle))
                        isUnder = false;
                }
                if (isUnder)
                    removeList.add(sosed);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (!statusSelectedS.equals("") && !statusSelectedS.equals("Brez vrednosti")) {
            isFilterActive = true;
            for (Sosed sosed : filtered) {
                if (sosed.Status != null) {
                    if (!sosed.Status.equals(statusSelectedS))
                        removeList.add(sosed);
                }
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (categorijaSelected.size() != 0) {
            isFilterActive = true;
            for (Sosed sosed : filtered) {
                if (sosed.CategoryID != null) {
                    int counter = 0;
                    for (String cat : categorijaSelected) {
                        if (sosed.CategoryID.equals(cat))
                            counter++;
                    }
                    if (counter == 0)
                        removeList.add(sosed);
                } else
                    removeList.add(sosed);
            }
        }
        filtered.removeAll(removeList);
        removeList.clear();

        if (perPageSelected != 0) {
            isFilterActive = true;
            if (perPageSelected < filtered.size())
                filtered = filtered.subList(0, perPageSelected);
        }
        return filtered;
    }

    /**
     * Copies the providers into the existing list, so later changes to the passed list have no
     * effect on filtering; the flag array is stored by reference.
     */
    public void setProviders(List<Provider> providers,boolean[] selPro) {
        providersSelected.clear();
        providersSelected.addAll(providers);
        selectedProv=selPro;
    }
}
