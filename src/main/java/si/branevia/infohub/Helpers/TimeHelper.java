/*
 * Static helpers for epoch-millisecond strings: one formats them as a GMT date and time, the other
 * tells whether the moment has already passed. Both treat non-numeric input as a soft failure
 * instead of throwing.
 */
package si.branevia.infohub.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {
    public static String GetDateFromEpoch(String epochTime) {
        try {
            long epoch = Long.parseLong(epochTime);
            Date date = new Date(epoch);
            // Formats as day.month.year » hour:minute in GMT, so "0" gives "01.01.1970 » 00:00".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy \u00bb HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.format(date);
        } catch (NumberFormatException e) {
            return "";
        }
    }
    /**
     * Returns true only for a moment strictly before now; non-numeric input returns false.
     */
    public static Boolean EpochTimeOver(String epochTime){
        try {
            long epoch = Long.parseLong(epochTime);
            Date nowDate = new Date();
            Date epochDate=new Date(epoch);
            if(epochDate.before(nowDate))
                return true;
            else
                return false;
        }catch (NumberFormatException e)
        {
            return false;
        }

    }
}
