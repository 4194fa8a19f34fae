package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable offer details: an ID, items left, expiry and start times as text, a discount, three
 * coupon counters and two reward date strings.
 */
public class Offer implements Serializable {

    public int ID;
    public String ItemsLeft;
    public String ExpiresMiliSeconds;
    public int Discount;

    public int CouponRequired;
    public int CouponRewards;
    public int CouponGained;
    public String StartDateMiliSeconds;
    public String RewardUseDate;
    public String RewardExpiration;
}
