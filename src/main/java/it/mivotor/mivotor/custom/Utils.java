/*
 * Stateless static helpers: dp-to-pixel conversion, per-widget preference keys, a weekday
 * abbreviation from a Unix timestamp in seconds, and lookups from forecast condition keys to an
 * icon drawable and a display label. Both condition lookups accept the same seventeen keys. An
 * unrecognised key falls back to the no-data icon or the placeholder string.
 */
package it.mivotor.mivotor.custom;

import android.content.Context;
import android.util.TypedValue;

import it.mivotor.mivotor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static int toPixels(Context context, float value) {
        // The int cast truncates, e.g. 10 dp at density 1.5 gives 15, while 1 dp at 1.5 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Creates key for storing preference specific to a certain widget.
     *
     * @param appWidgetId Widget ID
     * @param prefName    Preference name
     * @return Widget-specific preference name
     */
    public static String getWidgetPrefKey(int appWidgetId, String prefName) {
        // Appends the widget id to the base name, e.g. location_id with widget 42 becomes
        // location_id_42. Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%s_%d", prefName, appWidgetId);
    }

    private static Calendar getCalendar(long timestamp) {
        // The timestamp is in seconds and is multiplied into milliseconds. The calendar is fixed
        // to GMT, so the weekday does not shift with the device time zone.
        Date date = new Date(timestamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar.setTime(date);
        return calendar;
    }

    static public String getDayOfWeekAbb(Context context, long timestamp) {
        Calendar calendar = getCalendar(timestamp);
        String[] days = context.getResources().getStringArray(R.array.days_of_week);
        // Calendar numbers Sunday 1 through Saturday 7. The formula makes Monday index 0 and wraps
        // Sunday to 6: Sunday gives (1-2+7)%7 = 6 and Wednesday gives (4-2+7)%7 = 2. The +7 keeps
        // the left operand non-negative.
        return days[(calendar.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7];
    }

    /**
     * key must be non-null, because a switch on a String throws NullPointerException for null. Day
     * and night variants have separate icons, while coperto, temporali and the rain, fog and snow
     * keys have one each.
     */
    static public int getWeatherIcon(String key) {
        switch (key) {
            case "sereno":
                return R.drawable.ic_clear_day_24dp;
            case "sereno_notte":
                return R.drawable.ic_clear_night_24dp;
            case "temporali_schiarite":
                return R.drawable.ic_thunderstorm_day_24dp;
            case "temporali_schiarite_notte":
                return R.drawable.ic_thunderstorm_night_24dp;
            case "temporali":
                return R.drawable.ic_thunderstorm_24dp;
            case "pioggia_schiarite":
                return R.drawable.ic_showers_day_24dp;
            case "pioggia_schiarite_notte":
                return R.drawable.ic_showers_night_24dp;
            case "poco_nuvoloso":
                return R.drawable.ic_partly_cloudy_day_24dp;
            case "poco_nuvoloso_notte":
                return R.drawable.ic_partly_cloudy_night_24dp;
            case "nuvoloso":
                return R.drawable.ic_cloudy_day_24dp;
            case "nuvoloso_notte":
                return R.drawable.ic_cloudy_night_24dp;
            case "coperto":
                return R.drawable.ic_cloudy_24dp;
            case "pioggia_debole":
                return R.drawable.ic_showers_24dp;
            case "pioggia":
                return R.drawable.ic_rain_24dp;
            case "nebbia":
                return R.drawable.ic_fog_24dp;
            case "pioggia_mista_neve":
                return R.drawable.ic_sleet_24dp;
            case "neve":
                return R.drawable.ic_snow_24dp;
        }
        return R.drawable.ic_none_24dp;
    }

    /**
     * Day and night variants share one label. Unknown keys return "---", and a null key throws as
     * in getWeatherIcon.
     */
    static public String getWeatherInfo(String key) {
        switch (key) {
            case "sereno":
            case "sereno_notte":
                return "Sereno";
            case "temporali_schiarite":
            case "temporali_schiarite_notte":
                return "Temporali e Schiarite";
            case "temporali":
                return "Temporali";
            case "pioggia_schiarite":
            case "pioggia_schiarite_notte":
                return "Pioggia e Schiarite";
            case "poco_nuvoloso":
            case "poco_nuvoloso_notte":
                return "Poco Nuvoloso";
            case "nuvoloso":
            case "nuvoloso_notte":
                return "Parz. Nuvoloso";
            case "coperto":
                return "Coperto";
            case "pioggia_debole":
                return "Pioggia Debole";
            case "pioggia":
                return "Pioggia";
            case "nebbia":
                return "Nebbia";
            case "pioggia_mista_neve":
                return "Pioggia mista a Neve";
            case "neve":
                return "Neve";
        }
        return Constant.VALUE_PLACEHOLDER;
    }
}
