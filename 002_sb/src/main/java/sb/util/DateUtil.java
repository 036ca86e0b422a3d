package sb.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * Returns the start of the given date's day in the default time zone.
     *
     * @param date a date, or <code>null</code>
     * @return the same day at 00:00:00.000, or <code>null</code> for
     *         <code>null</code>
     */
    public static Date stripTime(Date date) {
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY, not HOUR, so an afternoon time also ends at midnight. Example: 14:35:12.250
        // becomes 00:00:00.000 of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
