/*
 * Refreshes a small home-screen weather widget each time the service is started with a widget id.
 * The id's saved preferences choose the path: either the device's last known position is sent to
 * the location endpoint to find a station, or the stored station id is used directly. The
 * station's 24-hour forecast is then fetched and drawn into the widget. Each start is tracked by
 * its startId in a shared map, and the service stops itself once every tracked start has finished
 * or timed out.
 */
package it.mivotor.mivotor.service;

import android.Manifest;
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
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import it.mivotor.mivotor.MainActivity;
import it.mivotor.mivotor.R;
import it.mivotor.mivotor.custom.Constant;
import it.mivotor.mivotor.custom.Utils;
import it.mivotor.mivotor.helper.NetworkHelper;
import it.mivotor.mivotor.model.DataBlock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class WeatherWidgetProviderServiceSmall extends Service {

    private static final String TAG = "WidgetProviderService";

    /**
     * Every request issued by the gear-2 and gear-3 steps is appended here so that onDestroy can
     * cancel any still in flight; entries are never removed.
     */
    private List<Call> mCalls;

    /**
     * Maps each startId to whether that start is still running; stopTask sets entries to false but
     * never removes them.
     */
    private SparseBooleanArray mTaskStates;
    private NetworkHelper mNetworkHelper;
    private Handler mHandler;
    private FusedLocationProviderClient mFusedLocationClient;

    private SharedPreferences mPreferences;

    private static final int HOUR_GATE = 19;

    @Override
    public IBinder onBind(final Intent intent) {
        // We don't need to bind to this service
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() was called.");

        // Init stuff
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mNetworkHelper = NetworkHelper.getInstance();
        mPreferences = getSharedPreferences(Constant.PREFS_KEY, MODE_PRIVATE);
        mTaskStates = new SparseBooleanArray();
        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // timeout runnables below run on that same thread.
        mHandler = new Handler();
        mCalls = new ArrayList<>();

        Log.d(TAG, "onCreate() is done.");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Run in the foreground on Oreo and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager;
            NotificationChannel notificationChannel;
            NotificationCompat.Builder notificationBuilder;

            notificationChannel = new NotificationChannel("meteo_giuliacci_channel_01", "Main", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(this, "meteo_giuliacci_channel_01")
                    .setSmallIcon(R.drawable.ic_wb_cloudy_black_24dp)
                    .setContentTitle("MivoTor is running.")
                    .setContentText("We are retrieving weather info.");
            // The notification id passed here must be non-zero, and this notification keeps the
            // service in the foreground until stopSelf ends it.
            startForeground(2, notificationBuilder.build());
        }

        // Show that we started the task
        mTaskStates.put(startId, true);

        // A value of -1 means the extra was missing; the else branch then ends this start at once.
        final int appWidgetId = intent.getIntExtra(Constant.INTENT_EXTRA_APPWIDGET_ID, -1);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        Log.d(TAG, String.format(Locale.US, "onStartCommand(%d, %d) was called.", appWidgetId, startId));
        if (appWidgetId != -1) {
            updateAppWidgetGear1(this, appWidgetManager, appWidgetId, startId);

            // We will timeout the task in 30 seconds
            if (mHandler != null) {
                // This runs even when the update finished earlier; calling stopTask again is
                // harmless because it only writes false over an entry that is already false.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherWidgetProviderServiceSmall.this.stopTask(startId);
                    }
                }, 30 * 1000);
            }
        } else {
            // For whatever reason we can't update
            stopTask(startId);
        }

        // With START_NOT_STICKY, the system does not recreate the service after it is killed, so
        // an interrupted refresh waits for the next start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() was called.");

        // Stop stuff
        if (mHandler != null) {
            // Passing null drops every pending 30-second timeout, so none of them can call
            // stopTask after the service is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Stop external calls
        for (Call mCall : mCalls) {
            if (mCall != null) {
                // Cancelling here keeps network listeners from touching the widget or preferences
                // after destruction.
                mCall.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Decides from the saved preferences how the location is found. With auto-location on and no
     * saved id, the permission is required. With auto-location off, a saved id is required. With
     * auto-location on and the permission granted, the fused last location is tried first.
     * Otherwise a saved id leads straight to gear 3. Example: auto on, permission denied, id "X"
     * saved goes to the last branch and gear 3 runs for "X".
     */
    private void updateAppWidgetGear1(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int startId) {
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear1(%d, %d) was called.", appWidgetId, startId));

        final String locationId = mPreferences.getString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_ID), null);
        final boolean locationAuto = mPreferences.getBoolean(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_AUTO), false);
        final boolean hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationAuto && TextUtils.isEmpty(locationId) && !hasLocationPermission) {
            // For whatever reason we can't update
            stopTask(startId);
        } else if (!locationAuto && TextUtils.isEmpty(locationId)) {
            // For whatever reason we can't update
            stopTask(startId);
        } else if (locationAuto && hasLocationPermission) {
            // The last known location can be null, for instance when no fix has been cached, so
            // the listener falls back to the saved station id before giving up.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(final Location location) {
                    if (location != null) {
                        try {
                            updateAppWidgetGear2(context, appWidgetManager, appWidgetId, startId, location);
                        } catch (final Exception e) {
                            e.printStackTrace();

                            // For whatever reason we can't update
                            stopTask(startId);
                        }
                    } else if (!TextUtils.isEmpty(locationId)) {
                        try {
                            updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
                        } catch (final Exception e) {
                            e.printStackTrace();

                            // For whatever reason we can't update
                            stopTask(startId);
                        }
                    } else {
                        // For whatever reason we can't update
                        stopTask(startId);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(final Exception e) {
                    e.printStackTrace();

                    // If the location lookup fails, a previously saved station still lets the
                    // widget refresh.
                    if (!TextUtils.isEmpty(locationId)) {
                        try {
                            updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
                        } catch (final Exception e2) {
                            e2.printStackTrace();

                            // For whatever reason we can't update
                            stopTask(startId);
                        }
                    } else {
                        // For whatever reason we can't update
                        stopTask(startId);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(locationId)) {
            try {
                updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
            } catch (final Exception e) {
                e.printStackTrace();

                // For whatever reason we can't update
                stopTask(startId);
            }
        } else {
            // For whatever reason we can't update
            stopTask(startId);
        }
    }

    /**
     * Sends the coordinates to the location endpoint. The response's "data" object must hold "id"
     * and "name". These are saved under this widget's keys and gear 3 then reads them back.
     */
    private void updateAppWidgetGear2(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int startId, final Location location) throws Exception {
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear2(%d, %d) was called.", appWidgetId, startId));

        // Retrieve the next nearest location
        HashMap<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));

        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear2(%d, %d) requested info for [%s, %s].", appWidgetId, startId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
        mCalls.add(mNetworkHelper.request("get_location.php", params, new NetworkHelper.ResponseListener() {
            @Override
            public void hasResponse(final int code, final String response, final boolean failed) throws JSONException {
                if (TextUtils.isEmpty(response) || failed) {
                    WeatherWidgetProviderServiceSmall.this.stopTask(startId);
                } else {
                    // A response without a "data" object or its "id" and "name" fields throws
                    // JSONException out of this listener, which does not catch it, so stopTask is
                    // not called and only the 30-second timeout ends this start.
                    final JSONObject responseJSON = new JSONObject(response).getJSONObject("data");

                    // Update settings
                    mPreferences.edit().
                            putString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_ID), responseJSON.getString("id")).
                            putString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_NAME), responseJSON.getString("name")).
                            apply();

                    // Update widget gear-3
                    try {
                        updateAppWidgetGear3(context, appWidgetManager, appWidgetId, startId);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // For whatever reason we can't update
                        WeatherWidgetProviderServiceSmall.this.stopTask(startId);
                    }
                }
            }
        }));
    }

    /**
     * Reads the station id saved for this widget, requests its forecast, and fills the small
     * layout. Any path that returns without a result must call stopTask, which the id check below
     * does.
     */
    private void updateAppWidgetGear3(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int startId) throws Exception {
        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear3(%d, %d) was called.", appWidgetId, startId));

        final String locationId = mPreferences.getString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_ID), null);
        final String locationName = mPreferences.getString(Utils.getWidgetPrefKey(appWidgetId, Constant.PREF_KEY_LOCATION_NAME), Constant.VALUE_PLACEHOLDER);

        if (TextUtils.isEmpty(locationId)) {
            // For whatever reason we can't update
            stopTask(startId);

            return;
        }

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_small);

        // We are going to retrieve the information
        final String requestUrl = String.format(Locale.US, "json24h.php?staz=%s", locationId);

        Log.d(TAG, String.format(Locale.US, "updateAppWidgetGear3(%d, %d) requested info for location %s.", appWidgetId, startId, locationId));
        HashMap<String, String> requestParams = new HashMap<>();
        mCalls.add(mNetworkHelper.request(requestUrl, requestParams, new NetworkHelper.ResponseListener() {
            @Override
            public void hasResponse(final int code, final String response, final boolean failed) throws JSONException {
                if (TextUtils.isEmpty(response) || failed) {
                    WeatherWidgetProviderServiceSmall.this.stopTask(startId);
                } else {
                    // The response is not a valid JSON array as sent. The first replacement joins
                    // objects that are separated only by a newline with a comma, and the second
                    // drops a comma left just before the closing bracket, so the "data" array can
                    // be parsed.
                    final String prettyJSONString = response
                            .replaceAll("\\}\n\\{", "},{")
                            .replaceAll("\\,\n\\]", "]");
                    final List<DataBlock> dataBlocks = new ArrayList<>();
                    final JSONArray dataBlocksArray = new JSONObject(prettyJSONString).getJSONArray("data");
                    int index;

                    for (index = 0; index < dataBlocksArray.length(); index++) {
                        dataBlocks.add(new DataBlock(dataBlocksArray.getJSONObject(index)));
                    }

                    // Build the view for gear-3
                    final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"));
                    // From 19:00 on, the widget shows tomorrow. For example, at 18:59 this is
                    // false and block 0 is used, while at 19:00 it is true and block 1 is used.
                    final boolean isTomorrow = now.get(Calendar.HOUR_OF_DAY) >= HOUR_GATE;
                    // The index is 1-based so that the size check below reads as a count: at least
                    // 2 blocks are needed to show tomorrow.
                    final int nextDataBlockIndex = isTomorrow ? 2 : 1;

                    remoteViews.setTextViewText(R.id.locationNameView, locationName);
                    remoteViews.setTextViewText(R.id.dayView, isTomorrow ? "Domani" : "Oggi");

                    // This guard keeps get(nextDataBlockIndex - 1) in range. For example, at 20:00
                    // with a single block, 1 >= 2 fails and the placeholders are shown instead.
                    if (dataBlocks.size() >= nextDataBlockIndex) {
                        final DataBlock dataBlock = dataBlocks.get(nextDataBlockIndex - 1);

                        remoteViews.setTextViewText(R.id.infoView, Utils.getWeatherInfo(dataBlock.icon));
                        // If the field is fractional, the int cast truncates toward zero; 23.7
                        // becomes 23 and -0.4 becomes 0.
                        remoteViews.setTextViewText(R.id.tempMaxView, String.format(Locale.US, "%d°", (int) dataBlock.tempMax));
                        remoteViews.setTextViewText(R.id.tempMinView, String.format(Locale.US, " / %d°", (int) dataBlock.tempMin));
                        remoteViews.setImageViewResource(R.id.iconView, Utils.getWeatherIcon(dataBlock.icon));
                    } else {
                        remoteViews.setTextViewText(R.id.infoView, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.tempMaxView, Constant.VALUE_PLACEHOLDER);
                        remoteViews.setTextViewText(R.id.tempMinView, " ---");
                        remoteViews.setImageViewResource(R.id.iconView, R.drawable.ic_none_24dp);
                    }

                    // Update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                    // Reached only after a successful parse, so a JSONException thrown above
                    // leaves this start to the timeout.
                    WeatherWidgetProviderServiceSmall.this.stopTask(startId);
                }
            }
        }));

        // Register an intent to take user to the app
        try {
            final Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 with no extras means every widget instance shares an equivalent
            // PendingIntent that just opens the main screen; FLAG_IMMUTABLE keeps others from
            // altering it.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.rootView, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks one start as finished and stops the service only when no recorded start is still true.
     * Example: with starts 1 and 2 running, stopTask(1) leaves {1:false, 2:true} and the service
     * keeps going. A later stopTask(2) makes every entry false and calls stopSelf.
     */
    private void stopTask(final int targetStartId) {
        boolean noMoreTasks = true;
        int i, key;

        // Mark this task as over
        mTaskStates.put(targetStartId, false);

        // Check if we can stop the service
        for (i = 0; i < mTaskStates.size(); i++) {
            key = mTaskStates.keyAt(i);

            if (mTaskStates.get(key)) {
                noMoreTasks = false;
            }
        }

        // When noMoreTasks is true, every recorded start is already over, so stopping the service
        // drops no work.
        if (noMoreTasks) {
            // We are done
            stopSelf();
        }
    }
}
