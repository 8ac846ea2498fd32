/*
 * Drives home-screen weather widgets. For each widget id it reads the chosen place from the "DATA"
 * preferences, then either reuses that place's cached JSON (if under ten seconds old) or requests
 * it with Volley. The JSON is parsed into static fields, which are then rendered into RemoteViews.
 * Those parsed fields are shared by every widget, so updateVariables must run for a widget's place
 * right before updateAppWidget draws it; fetchAndUpdate keeps that order either directly or
 * through the fetch callback. One Timer repeats onUpdate every fifteen minutes until onDisabled
 * cancels it, and the lookup tables for names, icons and view ids are filled lazily on first
 * render.
 */
package it.mivotor.mivotor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MeteoWidgetBase extends AppWidgetProvider {

    /**
     * Place used when a widget has no "mgi_comune:<widgetId>" preference yet.
     */
    private static int default_place_id = 15146;
    private static int place_id = 15146;
    /**
     * Current-day forecast shared by all widgets: updateVariables writes these and updateUI reads
     * them, so they always hold the last place parsed, not necessarily the widget being drawn.
     */
    private static String meteo_icon_name;
    private static String meteo_description;
    private static int max_temp;
    private static int min_temp;
    protected static Date date;
    /**
     * Five day slots after the day chosen as today, filled by index 0 to 4 in updateVariables.
     */
    protected static Day[] nextDays = new Day[5];
    protected static Date lastUpdate;
    /**
     * Place id to place name, built from the comuni.json asset; stays null if parsing fails, so
     * the next render tries again.
     */
    private static Map<Integer, String> places;
    /**
     * Icon name from the JSON to drawable id; names missing here render as ic_nuvoloso.
     */
    protected static Map<String, Integer> icons;
    /**
     * Slot index 0 to 4, matching nextDays, to the per-day image and text view ids.
     */
    protected static Map<Integer, Integer> imageViewsIds;
    protected static Map<Integer, Integer> daysTextViewIds;
    /**
     * Non-null while periodic refresh is running; setTimer relies on this to start only one timer.
     */
    protected static Timer timer;
    protected static boolean darkMode;
    /**
     * Created on first fetch with the application context, so it does not hold on to a widget's
     * short-lived context.
     */
    private static RequestQueue queue;

    /**
     * fetchData appends the place id and a current-time parameter, so every request URL differs.
     * The server address comes from the mivotor.server setting.
     */
    private static final String url = System.getProperty("mivotor.server", "https://www.mivotor.it/app2018/") + "json24h.php?staz=";


    /**
     * Refreshes every given widget, then makes sure the periodic timer exists. Each widget id gets
     * its own fetchAndUpdate call.
     */
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        for (final int appWidgetId : appWidgetIds) {
            fetchAndUpdate(context, appWidgetManager, appWidgetId);

        }
        // The first call fixes the id array captured by the timer; later calls leave the running
        // timer and its captured ids unchanged.
        setTimer(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
        // The last widget is gone: stop the timer, so the next onUpdate starts a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it hands onUpdate to a Handler bound to the
     * Looper of the thread that first called this. The re-entrant onUpdate call then reaches
     * setTimer again and does nothing, because timer is already set.
     */
    void setTimer(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (timer == null) {
            final Handler handler = new Handler();
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUpdate(context, appWidgetManager, appWidgetIds);
                        }
                    });
                }
            };
            // No initial delay and a 900000 ms period, which is 15 minutes between runs.
            timer.scheduleAtFixedRate(task, 0, 900000);
        }
    }

    /**
     * Resolves the widget's place, then renders either from cached JSON or after a network fetch
     * completes. In both paths updateVariables runs before updateAppWidget, which the shared
     * static forecast fields require.
     */
    static void fetchAndUpdate(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final SharedPreferences settings = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Writes the shared static place_id, which updateUI later reads again for the same widget.
        place_id = settings.getInt("mgi_comune:" + appWidgetId, default_place_id);
        String data = settings.getString("data:" + place_id, "");
        Long timestamp = settings.getLong("data:" + place_id + ":timestamp", 0);
        // Cache counts as fresh for 10000 ms. For example, data saved at 1000000 is still reused
        // at 1008000, because 1010000 >= 1008000; a missing timestamp defaults to 0 and so is
        // always stale.
        Boolean not_expired = timestamp + 10000 >= System.currentTimeMillis();
        if (data != "" && not_expired) {
            updateVariables(context, place_id, data);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        } else {
            // The callback renders only after fetchData's response handler has stored and parsed
            // the new data.
            fetchData(context, place_id, new Callback() {
                @Override
                public void run() {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            });
        }
    }

    /**
     * The place_id parameter shadows the static field, so the response is stored under the id
     * requested even if the static field changes while the request is in flight.
     */
    protected static void fetchData(final Context context, final int place_id, final Callback callback) {
        // One queue for the process: each new queue starts dispatcher threads of its own.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        Calendar cal = Calendar.getInstance();
        // The query becomes "...staz=<placeId>&mgiapp=<epoch millis>".
        String url_completo = url + place_id + "&mgiapp=" + cal.getTimeInMillis();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url_completo, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Only the "data" array is kept; a missing key throws
                                    // JSONException and skips caching and parsing.
                                    JSONArray meteo = response.getJSONArray("data");
                                    SharedPreferences settings = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("data:" + place_id, meteo.toString());
                                    // This timestamp is what fetchAndUpdate compares against its
                                    // 10000 ms freshness window.
                                    editor.putLong("data:" + place_id + ":timestamp", System.currentTimeMillis());
                                    editor.apply();
                                    // Parses the fresh array into the static fields before the
                                    // callback renders them.
                                    updateVariables(context, place_id, meteo.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs even when parsing failed, so the widget is redrawn from
                                // whatever the static fields still hold.
                                callback.run();
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds a layout for the widget's theme, fills it, and pushes it to the launcher for that one
     * widget id.
     */
    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        RemoteViews views = getView(context, appWidgetId);
        updateUI(context, appWidgetId, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Fills the views from the static forecast fields, and makes a tap on the widget open
     * MainActivity for this widget.
     */
    protected static void updateUI(Context context, int appWidgetId, RemoteViews views) {
        ifNullFillLists(context);
        final SharedPreferences settings = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Re-reads the widget's own place, so the label comes from its setting even though the
        // numbers come from the shared fields.
        place_id = settings.getInt("mgi_comune:" + appWidgetId, default_place_id);
        darkMode = settings.getBoolean("mgi_darkMode:" + appWidgetId, false);

        views.setTextViewText(R.id.place, places.get(place_id));
        views.setTextViewText(R.id.max_temp, String.valueOf(max_temp));
        views.setTextViewText(R.id.min_temp, String.valueOf(min_temp));
        Integer resource_id = icons.get(meteo_icon_name);
        // Falls back to ic_nuvoloso when the icon name has no entry in the icons map.
        views.setImageViewResource(R.id.meteo_icon, resource_id == null ? R.drawable.ic_nuvoloso : resource_id);
        views.setTextViewText(R.id.meteo_description, meteo_description);

        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity reads the widget id from the "appWidgetId" extra. The widget id as request
        // code keeps one pending intent, with its own extra, per widget.
        intent.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        Log.e("PENDINGINTENT", "UpdateUI: added pendingIntent to widget");
    }

    /**
     * Copies the app-wide "comune" and "darkMode" choices into this widget's own keys, which is
     * where later updates look for them.
     */
    static void setSharedPreferences(Context context, int appWidgetId) {
        SharedPreferences settings = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        place_id = settings.getInt("comune", default_place_id);
        darkMode = settings.getBoolean("darkMode", false);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("mgi_comune:" + appWidgetId, place_id);
        editor.putBoolean("mgi_darkMode:" + appWidgetId, darkMode);
        editor.apply();
    }


    /**
     * Finds the first entry whose timestamp falls on today, or uses entry 0 if none does. It
     * stores that entry's values, then reads the next five entries into nextDays. Each entry must
     * have "max", "min", "icon" and "timestamp".
     */
    public static void updateVariables(Context context, int place_id, String meteo){
        int i = 1;
        try {
            JSONArray meteoJSON = new JSONArray(meteo);
            JSONObject nextMeteo = null;
            boolean todayFound = false;
            // Each pass reads entry i-1, and the i++ in the check advances i even on a match. So a
            // match at entry k leaves i = k+2, and nextDays reads entries k+1 to k+5. In the
            // fallback, i = 1, so nextDays reads entries 0 to 4.
            do{
                nextMeteo = meteoJSON.getJSONObject(i-1);
                Long timestamp = getTimestampFromJson(nextMeteo);
                todayFound = isToday(timestamp);
                // past the end with no match: fall back to the first entry
                if(i++ >= meteoJSON.length() && !todayFound){
                    todayFound = true;
                    i = 1;
                    nextMeteo = meteoJSON.getJSONObject(i-1);
                }
            }while(!todayFound);
            // Any JSONException from here on leaves the fields assigned before it updated and the
            // rest unchanged.
            max_temp = nextMeteo.getInt("max");
            min_temp = nextMeteo.getInt("min");
            date = new Date(getTimestampFromJson(nextMeteo));
            lastUpdate = new Date();
            meteo_icon_name = nextMeteo.getString("icon");
            // For example, "pioggia_schiarite_notte" loses "_notte" and becomes "pioggia
            // schiarite".
            meteo_description = nextMeteo.getString("icon").replace("_notte", "").replace("_", " ");

            Log.e("DATE", date.toString());

            for(int index = 0; index < 5; index++){
                JSONObject day = meteoJSON.getJSONObject(index+i-1);
                nextDays[index] = new Day(day.getString("icon"), day.getInt("max"), day.getInt("min"), getTimestampFromJson(day));
                Log.e("DAYS", nextDays[index].toString());
            }
        } catch (JSONException e) {
            Log.e("JSON", "JSON ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the start of the current local day, adds the zone's offset at that instant, and lets
     * compareDates decide whether the timestamp falls on that same calendar day.
     */
    private static boolean isToday(long timestamp) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        return compareDates(c.getTimeInMillis() + c.getTimeZone().getOffset(c.getTimeInMillis()), timestamp);
    }

    /**
     * Each table is built only while its field is null, so a table that fails to load is retried
     * on the next render.
     */
    private static void ifNullFillLists(Context context) {
        if (places == null) {
            places = loadComuni(context);
        }
        if (icons == null) {
            icons = loadIcons();
        }
        if (imageViewsIds == null) {
            imageViewsIds = loadImageViewsIds();
        }
        if (daysTextViewIds == null) {
            daysTextViewIds = loadDaysTextViewIds();
        }
    }

    /**
     * True when both instants fall on the same day of year in the same year, in the default
     * calendar and zone.
     */
    private static boolean compareDates(long d1, long d2) {
        Date date1 = new Date(d1);
        Date date2 = new Date(d2);

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Reads the whole comuni.json asset as UTF-8 text, or returns null on an IOException.
     */
    private static String loadComuniJSONString(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("comuni.json");
            // The buffer size is taken from available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Each element of the asset is itself an array: index 5 holds the place id and index 1 the
     * display name.
     */
    private static Map<Integer, String> loadComuni(Context context) {
        try {
            JSONArray comuni = new JSONArray(loadComuniJSONString(context));
            Map<Integer, String> loaded_comuni = new HashMap<Integer, String>();
            for (int i = 0; i < comuni.length(); i++) {
                JSONArray comune = comuni.getJSONArray(i);
                // Duplicate ids keep the name of the last element that uses them.
                loaded_comuni.put(comune.getInt(5), comune.getString(1));
            }
            return loaded_comuni;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, leaving places null.
        return null;
    }

    /**
     * Covers both day and "_notte" variants of the icon names that the JSON sends.
     */
    private static Map<String, Integer> loadIcons(){
        Map<String, Integer> loaded_icons = new HashMap<>();
        loaded_icons.put("coperto",R.drawable.ic_coperto);
        loaded_icons.put("nebbia",R.drawable.ic_nebbia);
        loaded_icons.put("neve",R.drawable.ic_neve);
        loaded_icons.put("nuvoloso",R.drawable.ic_nuvoloso);
        loaded_icons.put("nuvoloso_notte",R.drawable.ic_nuvoloso_notte);
        loaded_icons.put("pioggia",R.drawable.ic_pioggia);
        loaded_icons.put("pioggia_debole",R.drawable.ic_pioggia_debole);
        loaded_icons.put("pioggia_mista_neve",R.drawable.ic_pioggia_mista_neve);
        loaded_icons.put("pioggia_schiarite",R.drawable.ic_pioggia_schiarite);
        loaded_icons.put("pioggia_schiarite_notte",R.drawable.ic_pioggia_schiarite_notte);
        loaded_icons.put("poco_nuvoloso",R.drawable.ic_poco_nuvoloso);
        loaded_icons.put("poco_nuvoloso_notte",R.drawable.ic_poco_nuvoloso_notte);
        loaded_icons.put("sereno",R.drawable.ic_sereno);
        loaded_icons.put("sereno_notte",R.drawable.ic_sereno_notte);
        loaded_icons.put("temporali",R.drawable.ic_temporali);
        loaded_icons.put("temporali_schiarite",R.drawable.ic_temporali_schiarite);
        loaded_icons.put("temporali_schiarite_notte",R.drawable.ic_temporali_schiarite_notte);


        return loaded_icons;
    }

    /**
     * Keys 0 to 4 match the nextDays indexes.
     */
    private static Map<Integer, Integer> loadImageViewsIds(){
        Map<Integer, Integer> loaded_ids = new HashMap<>();
        loaded_ids.put(0, R.id.day1);
        loaded_ids.put(1, R.id.day2);
        loaded_ids.put(2, R.id.day3);
        loaded_ids.put(3, R.id.day4);
        loaded_ids.put(4, R.id.day5);

        return loaded_ids;
    }

    /**
     * Keys 0 to 4 match the nextDays indexes, pairing with the image view table.
     */
    private static Map<Integer, Integer> loadDaysTextViewIds(){
        Map<Integer, Integer> loaded_ids = new HashMap<>();
        loaded_ids.put(0, R.id.dayText1);
        loaded_ids.put(1, R.id.dayText2);
        loaded_ids.put(2, R.id.dayText3);
        loaded_ids.put(3, R.id.dayText4);
        loaded_ids.put(4, R.id.dayText5);

        return loaded_ids;
    }

    /**
     * Converts the entry's "timestamp" from seconds to milliseconds, so a value of 1700000000
     * becomes 1700000000000. A missing or invalid value yields 0.
     */
    private static long getTimestampFromJson(JSONObject json){
        long timestamp;
        try {
            timestamp = json.getLong("timestamp") * 1000;
        } catch (Exception e) {
            timestamp = 0;
            Log.e("TIMESTAMP", e.getMessage());
        }
        return  timestamp;
    }

    /**
     * Invoked by fetchData after a successful response has been stored and parsed.
     */
    interface Callback {
        void run();
    }

    /**
     * One forecast slot in nextDays, with its timestamp already in milliseconds.
     */
    static class Day{
        String meteo_icon_name;
        int max_temp;
        int min_temp;
        long timestamp;

        public Day(String meteo_icon_name, int max_temp, int min_temp, long timestamp) {
            this.meteo_icon_name = meteo_icon_name;
            this.max_temp = max_temp;
            this.min_temp = min_temp;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "Day{" +
                    "meteo_icon_name='" + meteo_icon_name + '\'' +
                    ", max_temp=" + max_temp +
                    ", min_temp=" + min_temp +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    /**
     * Chooses the dark or light layout from this widget's own "mgi_darkMode:<widgetId>" key,
     * whichever provider class is serving the widget.
     */
    protected static RemoteViews getView(Context context, int appWidgetId) {
        RemoteViews views;
        SharedPreferences settings = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        darkMode = settings.getBoolean("mgi_darkMode:" + appWidgetId, false);
        if(darkMode)
            views = new RemoteViews(context.getPackageName(), R.layout.meteo_widget_dark);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.meteo_widget);
        return views;
    }

}
