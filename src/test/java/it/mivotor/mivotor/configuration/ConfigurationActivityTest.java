/*
 * Runs ConfigurationActivity as the home screen does after a widget is added: with
 * ACTION_APPWIDGET_CONFIGURE and the widget's id. It covers the two ways of picking a place: a
 * place searched in LocationActivity, and the automatic location, which needs the fine location
 * permission. A picked place is stored in the "it.mivotor.mivotor.PREFS" preferences under keys
 * ending in the widget id. Then the service matching the widget's provider, small or large, is
 * started with that id, and the activity finishes with RESULT_OK and the id.
 */
package it.mivotor.mivotor.configuration;

import static it.mivotor.mivotor.WidgetHost.addWidget;
import static it.mivotor.mivotor.WidgetHost.await;
import static it.mivotor.mivotor.WidgetHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mivotor.mivotor.R;
import it.mivotor.mivotor.WeatherWidgetProviderLarge;
import it.mivotor.mivotor.WeatherWidgetProviderSmall;
import it.mivotor.mivotor.location.LocationActivity;
import it.mivotor.mivotor.service.WeatherWidgetProviderServiceLarge;
import it.mivotor.mivotor.service.WeatherWidgetProviderServiceSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    /**
     * setup takes the activity through create, start and resume, so anything it does at start,
     * including finishing, has already happened on return.
     */
    private static ConfigurationActivity start(int appWidgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences("it.mivotor.mivotor.PREFS", 0);
    }

    /**
     * The home screen keeps a widget only when its configure activity returns RESULT_OK with that
     * widget's id, so both are checked.
     */
    private static void assertFinishedOk(Activity activity, int appWidgetId) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(appWidgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /**
     * Each call takes the next started service off the shadow's queue, so every call checks one
     * start. The id is read under "appwidget_id".
     */
    private static void assertServiceStarted(Class<?> service, int appWidgetId) {
        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(appWidgetId, started.getIntExtra("appwidget_id", -1));
    }

    @Test
    public void searchedPlaceIsStoredAndStartsTheSmallService() throws Exception {
        int id = addWidget(WeatherWidgetProviderSmall.class, R.layout.weather_widget_small);
        ConfigurationActivity activity = start(id);

        // Tapping the search row starts LocationActivity for a result; that exact intent is then
        // run as a real activity.
        activity.findViewById(R.id.searchLocationView).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, search.intent).setup().get();
        ((TextView) location.findViewById(R.id.searchView)).setText("roma");
        RecyclerView list = location.findViewById(R.id.recyclerView);
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Hands LocationActivity's result code and intent back to the configuration activity, as
        // the system would when it finishes.
        shadowOf(activity).receiveResult(search.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());

        // The place id is stored as the string "15001" and its name as "Roma". location_auto is
        // false because the place was picked by hand.
        assertEquals("15001", preferences().getString("location_id_" + id, null));
        assertEquals("Roma", preferences().getString("location_name_" + id, null));
        assertFalse(preferences().getBoolean("location_auto_" + id, true));
        assertServiceStarted(WeatherWidgetProviderServiceSmall.class, id);
        assertFinishedOk(activity, id);
    }

    @Test
    public void largeWidgetStartsTheLargeService() {
        int id = addWidget(WeatherWidgetProviderLarge.class, R.layout.weather_widget_large);
        ConfigurationActivity activity = start(id);

        activity.findViewById(R.id.searchLocationView).performClick();
        // The place result is built by hand here, so only the choice of the large service is
        // tested.
        Intent place = new Intent().putExtra("location_id", "15003").putExtra("location_name", "Torino");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, place);

        assertServiceStarted(WeatherWidgetProviderServiceLarge.class, id);
        assertFinishedOk(activity, id);
    }

    @Test
    public void noWidgetIdFinishesCancelled() {
        // Built with no intent extras at all, so there is no widget id.
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void automaticLocationNeedsThePermission() {
        int id = addWidget(WeatherWidgetProviderSmall.class, R.layout.weather_widget_small);
        ConfigurationActivity activity = start(id);

        // The automatic row first asks for ACCESS_FINE_LOCATION.
        activity.findViewById(R.id.automaticLocationView).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // On a denial, the no_location_error toast is shown. No service is started, the
        // location_auto key is not written, and the activity stays open for another choice.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_location_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(context()).peekNextStartedService());
        assertFalse(preferences().contains("location_auto_" + id));
        assertFalse(activity.isFinishing());

        // Granting in the shadow makes later permission checks pass. The granted result then
        // stores location_auto as true and ends as a picked place does.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(preferences().getBoolean("location_auto_" + id, false));
        assertServiceStarted(WeatherWidgetProviderServiceSmall.class, id);
        assertFinishedOk(activity, id);
    }
}
