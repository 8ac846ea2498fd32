/*
 * Refreshes a large home-screen weather widget in a short-lived Android service: each start
 * request carries a widget id, and the service resolves a location, downloads a multi-day forecast
 * and pushes a rebuilt RemoteViews layout with a rendered temperature chart. Control runs through
 * three chained steps. The first picks a location source, the second turns device coordinates into
 * a stored location id, and the third fetches and renders the forecast. Every start id is tracked
 * in mTaskStates, and each path ends in stopTask, which stops the service once no start id is
 * still marked running. Pending network calls and delayed timeouts are kept so onDestroy can
 * cancel them.
 */
package it.mivotor.mivotor.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import it.mivotor.mivotor.MainActivity;
import it.mivotor.mivotor.R;
import it.mivotor.mivotor.custom.Constant;
import it.mivotor.mivotor.custom.CustomLineChartRenderer;
import it.mivotor.mivotor.custom.Utils;
import it.mivotor.mivotor.helper.NetworkHelper;
import it.mivotor.mivotor.model.DataBlock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class WeatherWidgetProviderServiceLarge extends Service {

    private static final String TAG = "WidgetProviderService";
    /**
     * Local hour (24-hour clock) from which the headline shows tomorrow instead of today; at 19:00
     * or later every day lookup shifts forward by one.
     */
    private static final int HOUR_GATE = 19;

    /**
     * Posts the per-start timeout; created in onCreate, so it runs its Runnables on the main
     * looper.
     */
    private Handler mHandler;
    /**
     * Every request made by the second and third steps is appended here so onDestroy can cancel
     * whatever is still in flight.
     */
    private List<Call> mCalls;

    private SharedPreferences mPreferences;
    private NetworkHelper mNetworkHelper;
    /**
     * Maps each start id to true while its widget update is still running and false once it has
     * finished; stopTask reads all entries to decide whether the service may stop.
     */
    private SparseBooleanArray mTaskStates;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() was called.");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mNetworkHelper = NetworkHelper.getInstance();
        mPreferences = getSharedPreferences(Constant.PREFS_KEY, Context.MODE_PRIVATE);
        mTaskStates = new SparseBooleanArray();
        mHandler = new Handler();
        mCalls = new ArrayList<>();

        Log.d(TAG, "onCreate() is done.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later the service is promoted to the foreground with notification id 1;
        // recreating a channel with the same id does not add a second channel, so repeating this
        // on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel
            String channelId = "meteo_giuliacci_channel_01";
            String channelName = "Main";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Create notification
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_wb_cloudy_black_24dp)
                    .setContentTitle("MivoTor is running.")
                    .setContentText("We are retrieving weather info.")
                    .build();

            // Start foreground service
            startForeground(1, notification);
        }

        // Marked running before any work starts, so a stopTask from another start id cannot stop
        // the service while this one is still pending.
        mTaskStates.put(startId, true);

        // -1 is the sentinel for a start intent without a widget id; such a request is released at
        // once below.
        final int appWidgetId = intent.getIntExtra(Constant.INTENT_EXTRA_APPWIDGET_ID, -1);
        Log.d(TAG, String.format(Locale.US, "onStartCommand(%d, %d) was called.", appWidgetId, startId));

        if (appWidgetId != -1) {
            updateAppWidgetGear1(this, AppWidgetManager.getInstance(this), appWidgetId, startId);

            if (mHandler != null) {
                // Safety timeout: if no callback ever reaches stopTask, this start id is released
                // after 30 seconds. If the update already finished, the call only marks it false
                // again and rechecks.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopTask(startId);
                    }
                }, 30000);
            }

            // START_NOT_STICKY means a killed service is not recreated with a null intent, so the
            // intent read above comes from a real start request.
            return START_NOT_STICKY;
        } else {
            stopTask(startId);

            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() was called.");

        if (mHandler != null) {
            // Drops every pending 30-second timeout so none runs stopTask on a destroyed service.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Asks each recorded request to cancel, so late responses do not try to update the widget
        // after the service has gone.
        for (Call call: mCalls) {
            if (call != null) {
                call.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Picks the location source for one widget from its stored preferences. With automatic
     * location enabled and the fine-location permission granted, it asks the fused provider for
     * the last known fix and hands it to the second step. Without a fix, or on failure, it falls
     * back to the stored location id in the third step. Every branch that cannot continue calls
     * stopTask, and an exception thrown by a later step is caught here, so the start id is never
     * left marked running.
     */
    private void updateAppWidgetGear1(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int startId) {
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear1(%d, %d) was called.", appWidgetId, startId));

        final String locationId = mPreferences.getString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_ID), null);
        boolean locationAuto = mPreferences.getBoolean(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_AUTO), false);
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Automatic location with no permission and no saved id gives nothing to query.
        if (locationAuto && TextUtils.isEmpty(locationId) && !hasPermission) {
            stopTask(startId);

            return;
        }

        // Manual mode relies only on the saved id, so an empty id ends the task.
        if (!locationAuto && TextUtils.isEmpty(locationId)) {
            stopTask(startId);

            return;
        }

        // getLastLocation can succeed with a null Location when the device has no cached fix,
        // which is why onSuccess checks for null and then falls back to the saved id.
        if (locationAuto && hasPermission) {
            mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {

                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            try {
                                updateAppWidgetGear2(context, appWidgetManager, appWidgetId, startId, location);
                            } catch (Exception exception) {
                                exception.printStackTrace();

                                stopTask(startId);
                            }
                        } else if (!TextUtils.isEmpty(locationId)) {
                            try {
                                updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
                            } catch (Exception exception) {
                                exception.printStackTrace();

                                stopTask(startId);
                            }
                        } else {
                            stopTask(startId);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();

                        // A failed location lookup is not fatal: a previously resolved id is still
                        // used.
                        if (!TextUtils.isEmpty(locationId)) {
                            try {
                                updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
                            } catch (Exception exception2) {
                                exception2.printStackTrace();

                                stopTask(startId);
                            }
                        } else {
                            stopTask(startId);
                        }
                    }
                });
        } else if (!TextUtils.isEmpty(locationId)) {
            try {
                updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
            } catch (Exception exception) {
                exception.printStackTrace();

                stopTask(startId);
            }
        } else {
            stopTask(startId);
        }
    }

    /**
     * Resolves coordinates into a server-side location: posts latitude and longitude to
     * get_location.php, saves the returned data.id and data.name under this widget's preference
     * keys, then continues with the third step. An empty or failed response ends the task without
     * changing the saved location.
     */
    private void updateAppWidgetGear2(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int startId, Location location) throws Exception {
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear2(%d, %d) was called.", appWidgetId, startId));

        Map<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear2(%d, %d) requested info for [%s, %s].", appWidgetId, startId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));

        // The Call returned by the helper is kept so onDestroy can cancel it.
        mCalls.add(mNetworkHelper.request("get_location.php", params, new NetworkHelper.ResponseListener() {

            @Override
            public void hasResponse(int responseCode, String response, boolean failed) throws JSONException {
                if (!TextUtils.isEmpty(response) && !failed) {
                    JSONObject data = new JSONObject(response).getJSONObject("data");

                    // apply() updates the in-memory preferences immediately and writes to disk
                    // later, so the third step's getString already sees the new id.
                    mPreferences.edit()
                            .putString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_ID), data.getString("id"))
                            .putString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_NAME), data.getString("name"))
                            .apply();

                    try {
                        updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
                    } catch (Exception exception) {
                        exception.printStackTrace();

                        stopTask(startId);
                    }
                } else {
                    stopTask(startId);
                }
            }
        }));
    }

    /**
     * Fetches the forecast for the widget's saved location id and fills the large layout. The
     * network callback parses the blocks, draws the chart bitmap, fills the headline day and five
     * following day columns, pushes the views and ends the task. The synchronous tail sets the tap
     * action and pushes the layout at once. Throws if building the views or the request fails;
     * callers catch and stop the task.
     */
    private void updateAppWidgetGear3(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int startId) throws Exception {
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear3(%d, %d) was called.", appWidgetId, startId));

        final String locationId = mPreferences.getString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_ID), null);
        // Missing names fall back to the placeholder constant, so the headline always has text.
        final String locationName = mPreferences.getString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_NAME), Constant.VALUE_PLACEHOLDER);

        // Checked again because this step is also reached straight from the first one.
        if (TextUtils.isEmpty(locationId)) {
            stopTask(startId);

            return;
        }

        // One RemoteViews instance is shared by the tap-action setup below and the response
        // callback, so both sets of view actions end up in the same layout.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_large);
        String path = String.format(Locale.US, "json24h.php?staz=%s", locationId);
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear3(%d, %d) requested info for location %s.", appWidgetId, startId, locationId));

        Map<String, String> params = new HashMap<>();
        mCalls.add(mNetworkHelper.request(path, params, new NetworkHelper.ResponseListener() {

            @Override
            public void hasResponse(int responseCode, String response, boolean failed) throws JSONException {
                if (!TextUtils.isEmpty(response) && !failed) {
                    // Repairs the body before parsing: a newline between two objects, "}\n{",
                    // becomes "},{", and a comma right before a closing bracket, ",\n]", is
                    // removed. Without this, JSONObject rejects either shape.
                    response = response.replaceAll("\\}\n\\{", "},{").replaceAll("\\,\n\\]", "]");

                    List<DataBlock> dataBlocks = new ArrayList<>();
                    JSONObject data = new JSONObject(response);
                    JSONArray jsonArray = data.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dataBlocks.add(new DataBlock(jsonArray.getJSONObject(i)));
                    }

                    Calendar calendar = Calendar.getInstance();
                    // For example, at 19:30 local time after is true, so the headline reads
                    // "Domani" and day0 is tomorrow; at 18:59 it reads "Oggi" and day0 is today.
                    boolean after = calendar.get(Calendar.HOUR_OF_DAY) >= HOUR_GATE;
                    remoteViews.setImageViewBitmap(R.id.chartView, drawChart(context, dataBlocks));

                    DateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
                    remoteViews.setTextViewText(R.id.locationNameView, locationName);
                    // The two headline labels are fixed Italian strings, not resources.
                    remoteViews.setTextViewText(R.id.dayView, after ? "Domani" : "Oggi");

                    if (after) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    // day0 is the headline day and day1 to day5 are the five days after it, each
                    // moved on by one DAY_OF_YEAR. Calendar carries the change across month and
                    // year ends, so Dec 31 plus one is Jan 1. A day with no matching block comes
                    // back null and shows placeholders.
                    DataBlock day0 = getDataBlock(dataBlocks, calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);

                    DataBlock day1 = getDataBlock(dataBlocks, calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);

                    DataBlock day2 = getDataBlock(dataBlocks, calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);

                    DataBlock day3 = getDataBlock(dataBlocks, calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);

                    DataBlock day4 = getDataBlock(dataBlocks, calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);

                    DataBlock day5 = getDataBlock(dataBlocks, calendar);
                    // A fresh calendar is reused only to turn each block's time, in seconds, into
                    // a Date for the MM/dd formatter.
                    calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));

                    if (day0 != null) {
                        remoteViews.setTextViewText(R.id.infoView, Utils.getWeatherInfo(day0.icon));
                        // The (int) cast truncates toward zero: 21.7 shows "21°" and -0.6 shows
                        // "0°".
                        remoteViews.setTextViewText(R.id.tempMaxView, String.format(Locale.US, "%d°", (int) day0.tempMax));
                        remoteViews.setTextViewText(R.id.tempMinView, String.format(Locale.US, " / %d°", (int) day0.tempMin));
                        remoteViews.setImageViewResource(R.id.iconView, Utils.getWeatherIcon(day0.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.infoView, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.tempMaxView, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.tempMinView, " ---");
                        remoteViews.setImageViewResource(R.id.iconView, R.drawable.ic_none_24dp);
                    }

                    if (day1 != null) {
                        // Times are in seconds. Multiplying by 1000L forces long arithmetic, so a
                        // value such as 1,700,000,000 seconds becomes 1,700,000,000,000 ms instead
                        // of overflowing an int.
                        calendar.setTimeInMillis(1000L * day1.time);
                        remoteViews.setTextViewText(R.id.day1View, Utils.getDayOfWeekAbb(context, day1.time));
                        remoteViews.setTextViewText(R.id.date1View, sdf.format(calendar.getTime()));
                        remoteViews.setImageViewResource(R.id.icon1View, Utils.getWeatherIcon(day1.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.day1View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.date1View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setImageViewResource(R.id.icon1View, R.drawable.ic_none_24dp);
                    }

                    if (day2 != null) {
                        calendar.setTimeInMillis(1000L * day2.time);
                        remoteViews.setTextViewText(R.id.day2View, Utils.getDayOfWeekAbb(context, day2.time));
                        remoteViews.setTextViewText(R.id.date2View, sdf.format(calendar.getTime()));
                        remoteViews.setImageViewResource(R.id.icon2View, Utils.getWeatherIcon(day2.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.day2View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.date2View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setImageViewResource(R.id.icon2View, R.drawable.ic_none_24dp);
                    }

                    if (day3 != null) {
                        calendar.setTimeInMillis(1000L * day3.time);
                        remoteViews.setTextViewText(R.id.day3View, Utils.getDayOfWeekAbb(context, day3.time));
                        remoteViews.setTextViewText(R.id.date3View, sdf.format(calendar.getTime()));
                        remoteViews.setImageViewResource(R.id.icon3View, Utils.getWeatherIcon(day3.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.day3View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.date3View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setImageViewResource(R.id.icon3View, R.drawable.ic_none_24dp);
                    }

                    if (day4 != null) {
                        calendar.setTimeInMillis(1000L * day4.time);
                        remoteViews.setTextViewText(R.id.day4View, Utils.getDayOfWeekAbb(context, day4.time));
                        remoteViews.setTextViewText(R.id.date4View, sdf.format(calendar.getTime()));
                        remoteViews.setImageViewResource(R.id.icon4View, Utils.getWeatherIcon(day4.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.day4View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.date4View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setImageViewResource(R.id.icon4View, R.drawable.ic_none_24dp);
                    }

                    if (day5 != null) {
                        calendar.setTimeInMillis(1000L * day5.time);
                        remoteViews.setTextViewText(R.id.day5View, Utils.getDayOfWeekAbb(context, day5.time));
                        remoteViews.setTextViewText(R.id.date5View, sdf.format(calendar.getTime()));
                        remoteViews.setImageViewResource(R.id.icon5View, Utils.getWeatherIcon(day5.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.day5View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.date5View, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setImageViewResource(R.id.icon5View, R.drawable.ic_none_24dp);
                    }

                    // The task ends only after the filled layout is pushed. On an empty or failed
                    // response, the else branch below ends it and leaves the earlier layout in
                    // place.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    stopTask(startId);
                } else {
                    stopTask(startId);
                }
            }
        }));

        // Runs right after the request is queued. Tapping anywhere on the widget root opens
        // MainActivity, and the layout is pushed at once with that tap action.
        try {
            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 or later;
            // request code 0 means every widget shares the same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.rootView, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch(ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Linear search for the first block whose time, read in GMT+0, falls on the same calendar day
     * as the given calendar. Returns null for an empty list or when no block matches. With several
     * blocks on one day, the earliest in list order wins.
     */
    private DataBlock getDataBlock(List<DataBlock> blocks, Calendar calendar) {
        Calendar temp = Calendar.getInstance();
        temp.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        for (DataBlock block: blocks) {
            // Block times are seconds; 1000L converts them to milliseconds in long arithmetic.
            temp.setTimeInMillis(1000L * block.time);
            if (areSameDays(calendar, temp)) {
                return block;
            }
        }

        return null;
    }

    /**
     * Two calendars match only when both day of year and year agree, each read in its own
     * calendar's time zone; day 1 of 2024 and day 1 of 2025 do not match.
     */
    private boolean areSameDays(Calendar calendar0, Calendar calendar1) {
        return calendar0.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR)
                && calendar0.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR);
    }

    /**
     * Marks this start id finished, then scans every tracked id. stopSelf runs only when none is
     * still true. Calling it twice for one id, as the timeout may, just repeats the false entry.
     * Ids that are never tracked cannot block the stop.
     */
    private void stopTask(int startId) {
        mTaskStates.put(startId, false);

        boolean stop = true;
        for (int i = 0; i < mTaskStates.size(); i++) {
            int taskId = mTaskStates.keyAt(i);
            if (mTaskStates.get(taskId)) {
                stop = false;
            }
        }

        if (stop) {
            // stopSelf without an id stops the whole service, which is why it waits until every
            // tracked start id has been released.
            stopSelf();
        }
    }

    /**
     * Renders the high and low temperature lines for the five days after the headline day into an
     * offscreen LineChart. The chart is measured and laid out by hand and returned as a bitmap,
     * because RemoteViews can only carry an image. Days with no block are plotted at 0.
     */
    protected Bitmap drawChart(Context context, List<DataBlock> dataBlocks) {
        int currentHour;
        float high0 = 0;
        float high1 = 0;
        float high2 = 0;
        float high3 = 0;
        float high4 = 0;
        float low0 = 0;
        float low1 = 0;
        float low2 = 0;
        float low3 = 0;
        float low4 = 0;
        DataBlock item0;
        DataBlock item1;
        DataBlock item2;
        DataBlock item3;
        DataBlock item4;
        Calendar calendar;

        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Hour and days are read in the device's default time zone, as the headline and column
        // days are, so the five points belong to the five columns.
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean after = currentHour >= HOUR_GATE;

        // The chart is never attached to a window; it exists only to be measured, laid out and
        // captured below.
        LineChart chart = new LineChart(context);
        ChartAnimator animator = chart.getAnimator();
        ViewPortHandler viewPortHandler = chart.getViewPortHandler();
        // The value from Utils.toPixels(context, 28) goes to the custom renderer as its vertical
        // offset.
        int verticalOffset = Utils.toPixels(context, 28);
        chart.setRenderer(new CustomLineChartRenderer(chart, animator, viewPortHandler, verticalOffset));
        chart.setBackgroundColor(Color.parseColor("#303030"));
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setExtraBottomOffset(24f);
        chart.setExtraTopOffset(24f);
        chart.setMinOffset(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        // The x range 0 to 10 gives each of the five columns two units, and points sit at their
        // centres 1, 3, 5, 7 and 9, lining up with the widget's day columns.
        xAxis.setAxisMaximum(10f);
        xAxis.setAxisMinimum(0f);

        // The gate shift plus the extra day below makes item0 the day after the headline day,
        // matching day1 in the third step. At 20:00 on a Monday, for example, the headline is
        // Tuesday and item0 is Wednesday.
        if (after) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        item0 = getDataBlock(dataBlocks, calendar);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        item1 = getDataBlock(dataBlocks, calendar);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        item2 = getDataBlock(dataBlocks, calendar);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        item3 = getDataBlock(dataBlocks, calendar);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        item4 = getDataBlock(dataBlocks, calendar);

        ArrayList<Entry> yValues1 = new ArrayList<>();
        if (item0 != null) {
            high0 = (float) item0.tempMax;
        }
        // High entries carry true as their data object and low entries carry false; the two series
        // are otherwise built the same way.
        yValues1.add(new Entry(1f, high0, true));

        if (item1 != null) {
            high1 = (float) item1.tempMax;
        }
        yValues1.add(new Entry(3f, high1, true));

        if (item2 != null) {
            high2 = (float) item2.tempMax;
        }
        yValues1.add(new Entry(5f, high2, true));

        if (item3 != null) {
            high3 = (float) item3.tempMax;
        }
        yValues1.add(new Entry(7f, high3, true));

        if (item4 != null) {
            high4 = (float) item4.tempMax;
        }
        yValues1.add(new Entry(9f, high4, true));

        ArrayList<Entry> yValues2 = new ArrayList<>();
        if (item0 != null) {
            low0 = (float) item0.tempMin;
        }
        // A missing day keeps the 0 default, so its point is drawn at 0 and labelled "0°" instead
        // of being left out.
        yValues2.add(new Entry(1f, low0, false));

        if (item1 != null) {
            low1 = (float) item1.tempMin;
        }
        yValues2.add(new Entry(3f, low1, false));

        if (item2 != null) {
            low2 = (float) item2.tempMin;
        }
        yValues2.add(new Entry(5f, low2, false));

        if (item3 != null) {
            low3 = (float) item3.tempMin;
        }
        yValues2.add(new Entry(7f, low3, false));

        if (item4 != null) {
            low4 = (float) item4.tempMin;
        }
        yValues2.add(new Entry(9f, low4, false));

        ValueFormatter formatter = new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                // -0.0f compares equal to 0.0f, so this branch also catches negative zero, which
                // "%.0f" would print as "-0°".
                if (value == 0.0f) {
                    return "0°";
                }

                // Labels are rounded to whole degrees: 21.6 prints "22°".
                return String.format(Locale.US, "%.0f°", value);
            }
        };

        LineDataSet set1 = new LineDataSet(yValues1, null);
        set1.setCircleHoleColor(Color.parseColor("#303030"));
        set1.setValueFormatter(formatter);
        set1.setValueTextColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setCircleHoleRadius(3);
        set1.setDrawCircleHole(true);
        set1.setValueTextSize(16);
        set1.setCircleRadius(4);
        set1.setColor(Color.WHITE);

        LineDataSet set2 = new LineDataSet(yValues2, null);
        set2.setCircleHoleColor(Color.parseColor("#303030"));
        set2.setValueFormatter(formatter);
        set2.setValueTextColor(Color.WHITE);
        set2.setCircleColor(Color.WHITE);
        set2.setCircleHoleRadius(3);
        set2.setDrawCircleHole(true);
        set2.setValueTextSize(16);
        set2.setCircleRadius(4);
        set2.setColor(Color.WHITE);

        ILineDataSet[] sets = {set1, set2};
        LineData data = new LineData(sets);
        chart.setData(data);

        int chartWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The bitmap spans the full screen width and is 30% as tall; a 1080-pixel-wide screen
        // gives 1080 x 324.
        int chartHeight = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.30d);
        int chartWidthPx = View.MeasureSpec.makeMeasureSpec(chartWidth, View.MeasureSpec.EXACTLY);
        int chartHeightPx = View.MeasureSpec.makeMeasureSpec(chartHeight, View.MeasureSpec.EXACTLY);

        // EXACTLY specs force that size. measure and layout must run before getChartBitmap,
        // otherwise the detached view has zero size and nothing is drawn.
        chart.measure(chartWidthPx, chartHeightPx);
        chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());

        return chart.getChartBitmap();
    }
}
