/*
 * Drives the MeteoWidget providers through WidgetHost. Each test binds a widget and may seed the
 * "DATA" preferences with a place ("mgi_comune:" + id), a dark flag or a cached feed ("data:" +
 * place and its ":timestamp"). It then sends an update or an options change and reads back texts,
 * icons and the chart bitmap. MeteoWidgetBase.timer and nextDays are static and live across the
 * tests of the run, so they are reset here. Results that need a network request arrive on the main
 * looper and are awaited. Results drawn from a fresh cache are read right after the call.
 */
package it.mivotor.mivotor;

import static it.mivotor.mivotor.WidgetHost.addWidget;
import static it.mivotor.mivotor.WidgetHost.await;
import static it.mivotor.mivotor.WidgetHost.bitmap;
import static it.mivotor.mivotor.WidgetHost.context;
import static it.mivotor.mivotor.WidgetHost.icon;
import static it.mivotor.mivotor.WidgetHost.manager;
import static it.mivotor.mivotor.WidgetHost.text;
import static it.mivotor.mivotor.WidgetHost.update;
import static it.mivotor.mivotor.WidgetHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import it.mivotor.mivotor.databinding.LaunchScreenBinding;
import it.mivotor.mivotor.databinding.MeteoWidgetBase1Binding;
import it.mivotor.mivotor.databinding.MeteoWidgetBaseBinding;
import it.mivotor.mivotor.databinding.MeteoWidgetBinding;
import it.mivotor.mivotor.databinding.MeteoWidgetDarkBinding;
import it.mivotor.mivotor.databinding.MeteoWidgetLargeBaseBinding;
import it.mivotor.mivotor.databinding.MeteoWidgetLargeBinding;
import it.mivotor.mivotor.databinding.MeteoWidgetLargeDarkBinding;
import it.mivotor.mivotor.databinding.WidgetTempBinding;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeteoWidgetTest {

    @Before
    public void setUp() {
        // A timer that is never scheduled: setTimer then adds no updates of its own.
        MeteoWidgetBase.timer = new Timer();
    }

    @After
    public void tearDown() {
        // Cancels whichever timer is set at the end, the one from setUp or one the widget code
        // created, so no scheduled task outlives the test.
        MeteoWidgetBase.timer.cancel();
    }

    /**
     * Stores a fresh cached feed for the place: the given number of days from firstDay on, day k
     * with icon, max maxOfFirstDay + k and min maxOfFirstDay + k - 10.
     */
    private static void cache(int place, int firstDay, int days, String icon, int maxOfFirstDay) throws Exception {
        JSONArray feed = new JSONArray();
        for (int k = 0; k < days; k++) {
            // Each entry is stamped at noon UTC of its day, counted from the local date. With
            // firstDay 0 and maxOfFirstDay 30, day 0 has max 30 and min 20, and day 1 has max 31
            // and min 21. With firstDay -10 and 7 days, no entry falls on today.
            long timestamp = LocalDate.now().plusDays(firstDay + k).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
            feed.put(new JSONObject().put("timestamp", timestamp).put("icon", icon)
                    .put("max", maxOfFirstDay + k).put("min", maxOfFirstDay + k - 10));
        }
        // The fetch time is now, so the feed counts as fresh. commit writes synchronously, so the
        // values are stored before the test goes on.
        context().getSharedPreferences("DATA", 0).edit()
                .putString("data:" + place, feed.toString())
                .putLong("data:" + place + ":timestamp", System.currentTimeMillis())
                .commit();
    }

    /**
     * The widget options the home screen gives for a widget of this size in dp.
     */
    private static Bundle sizeOptions(int width, int height) {
        // The sizes are in dp. The large-widget tests expect a chart dpToPx(width) wide and
        // round(dpToPx(height) * 0.55) tall.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
        return options;
    }

    @Test
    public void smallWidgetShowsTheStoredPlaceForecastAndOpensTheApp() throws Exception {
        // With the timer null, the update has to create one, which the last assertion checks.
        MeteoWidgetBase.timer = null;
        int id = addWidget(MeteoWidget.class, R.layout.meteo_widget);
        // Place 15001 is stored for this widget only; its forecast is fetched, and the name "Roma"
        // comes from the server's answer.
        context().getSharedPreferences("DATA", 0).edit().putInt("mgi_comune:" + id, 15001).commit();

        update(new MeteoWidget(), id);

        // The name is awaited because it needs a network reply; the temperatures, description and
        // icon are read directly once it is shown.
        assertTrue(await(() -> "Roma".equals(text(id, R.id.place))));
        assertEquals("6", text(id, R.id.max_temp));
        assertEquals("-2", text(id, R.id.min_temp));
        assertEquals("poco nuvoloso", text(id, R.id.meteo_description));
        assertEquals(R.drawable.ic_poco_nuvoloso, icon(id, R.id.meteo_icon));
        assertNotNull(MeteoWidgetBase.timer);

        // Clicking the root layout fires the widget's pending intent, which must start
        // MainActivity with this widget's id under "appWidgetId".
        view(id).findViewById(R.id.widget_layout).performClick();
        Intent started = shadowOf(context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("appWidgetId", -1));
    }

    @Test
    public void eachWidgetOpensTheAppWithItsOwnId() throws Exception {
        // Neither widget has a stored place, so both use place 15146, whose fresh cache lets both
        // updates draw without a request.
        cache(15146, 0, 7, "sereno", 30);
        int first = addWidget(MeteoWidget.class, R.layout.meteo_widget);
        int second = addWidget(MeteoWidget.class, R.layout.meteo_widget);

        update(new MeteoWidget(), first);
        update(new MeteoWidget(), second);

        // The test fails if the second widget's click carries the first widget's id, so each
        // widget's intent must keep its own extra.
        view(second).findViewById(R.id.widget_layout).performClick();
        assertEquals(second, shadowOf(context()).getNextStartedActivity().getIntExtra("appWidgetId", -1));
    }

    @Test
    public void darkModeShowsTheDarkLayout() throws Exception {
        int id = addWidget(MeteoWidgetDark.class, R.layout.meteo_widget_dark);
        // Dark mode is a per-widget flag stored under "mgi_darkMode:" + id.
        context().getSharedPreferences("DATA", 0).edit().putBoolean("mgi_darkMode:" + id, true).commit();

        update(new MeteoWidgetDark(), id);

        assertTrue(await(() -> "Milano".equals(text(id, R.id.place))));
        // The dark layout draws the place name in white.
        assertEquals(Color.WHITE, ((TextView) view(id).findViewById(R.id.place)).getCurrentTextColor());
    }

    @Test
    public void largeWidgetShowsDaysIconsAndChartOfItsPlace() throws Exception {
        // With the timer null, the update has to create one, which the last assertion checks.
        MeteoWidgetBase.timer = null;
        int id = addWidget(MeteoWidgetLarge.class, R.layout.meteo_widget_large);
        // The options are set before the update, so the chart is drawn for 300 by 200 dp.
        Bundle options = sizeOptions(300, 200);
        manager().updateAppWidgetOptions(id, options);

        update(new MeteoWidgetLarge(), id);

        // No stored place: name and forecast are both of the default place.
        assertTrue(await(() -> "Milano".equals(text(id, R.id.place))));
        assertEquals("pioggia", text(id, R.id.meteo_description));
        // Today's date uses the "EEEE d MMMM" pattern in the default locale: the full weekday, the
        // day number and the full month name.
        assertEquals(new SimpleDateFormat("EEEE d MMMM").format(new Date()), text(id, R.id.date));
        int[] dayTexts = {R.id.dayText1, R.id.dayText2, R.id.dayText3, R.id.dayText4, R.id.dayText5};
        int[] dayIcons = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5};
        int[] expectedIcons = {R.drawable.ic_temporali, R.drawable.ic_temporali_schiarite, R.drawable.ic_coperto, R.drawable.ic_pioggia, R.drawable.ic_coperto};
        // Column k+1 shows the day (k+1) * 24 h from now: its short weekday name and the icon from
        // that day's entry in the fetched feed.
        for (int k = 0; k < 5; k++) {
            Date day = new Date(System.currentTimeMillis() + (k + 1) * 86400000L);
            assertEquals(new SimpleDateFormat("EEE").format(day), text(id, dayTexts[k]));
            assertEquals(expectedIcons[k], icon(id, dayIcons[k]));
        }
        Bitmap chart = bitmap(id, R.id.graph);
        assertEquals(MeteoWidgetLarge.dpToPx(300), chart.getWidth());
        // At 200 dp high, the chart takes 55 percent of the height in pixels, rounded.
        assertEquals(Math.round(MeteoWidgetLarge.dpToPx(200) * 0.55), chart.getHeight());
        assertNotNull(MeteoWidgetBase.timer);
    }

    @Test
    public void resizedLargeWidgetIsRedrawnFromTheCache() throws Exception {
        // No update is sent: only the options change below draws this widget, and only from the
        // cache written next.
        int id = addWidget(MeteoWidgetLargeDark.class, R.layout.meteo_widget_large_dark);
        cache(15146, 0, 7, "sereno", 30);
        Bundle options = sizeOptions(400, 300);

        // The redraw from the fresh cache happens within the call, so the description and the 400
        // by 300 dp chart are read without awaiting.
        new MeteoWidgetLargeDark().onAppWidgetOptionsChanged(context(), manager(), id, options);

        assertEquals("sereno", text(id, R.id.meteo_description));
        assertEquals(MeteoWidgetLarge.dpToPx(400), bitmap(id, R.id.graph).getWidth());
        assertEquals(Math.round(MeteoWidgetLarge.dpToPx(300) * 0.55), bitmap(id, R.id.graph).getHeight());
    }

    @Test
    public void largeWidgetWithAShortFeedNamesTheDaysItHas() throws Exception {
        // nextDays is static; a fresh empty array keeps days left by another test out of the
        // columns this short feed does not fill.
        MeteoWidgetBase.nextDays = new MeteoWidgetBase.Day[5];
        int id = addWidget(MeteoWidgetLarge.class, R.layout.meteo_widget_large);
        // Today and two more days: the last three columns have no day.
        cache(15146, 0, 3, "sereno", 30);
        Bundle options = sizeOptions(300, 200);

        new MeteoWidgetLarge().onAppWidgetOptionsChanged(context(), manager(), id, options);

        assertEquals("sereno", text(id, R.id.meteo_description));
        // Column 2 is today plus two days, the last day the three-day feed holds.
        assertEquals(new SimpleDateFormat("EEE").format(new Date(System.currentTimeMillis() + 2 * 86400000L)), text(id, R.id.dayText2));
    }

    @Test
    public void cacheUnderTenSecondsIsUsedAndOlderIsFetchedAgain() throws Exception {
        // No cache yet, so the first update fetches, and the fetched forecast shows a max of 7.
        int id = addWidget(MeteoWidget.class, R.layout.meteo_widget);
        update(new MeteoWidget(), id);
        assertTrue(await(() -> "7".equals(text(id, R.id.max_temp))));
        // Other values under the time the app stored with the fetched data.
        String fetched = context().getSharedPreferences("DATA", 0).getString("data:15146", "");
        // Only the data changes and its stored fetch time stays, so an update that shows 30 read
        // the cache, not the server.
        context().getSharedPreferences("DATA", 0).edit().putString("data:15146", fetched.replace("\"max\":7", "\"max\":30")).commit();

        update(new MeteoWidget(), id);
        assertEquals("30", text(id, R.id.max_temp));

        // Moving the fetch time 11 seconds back makes the cache stale: the update first shows the
        // cached 30, then the new fetch brings 7 back.
        long fetchedAt = context().getSharedPreferences("DATA", 0).getLong("data:15146:timestamp", 0);
        context().getSharedPreferences("DATA", 0).edit().putLong("data:15146:timestamp", fetchedAt - 11000).commit();
        update(new MeteoWidget(), id);
        assertEquals("30", text(id, R.id.max_temp));
        assertTrue(await(() -> "7".equals(text(id, R.id.max_temp))));
    }

    @Test
    public void unknownIconFallsBackToCloudyAndMissingTodayToTheFirstEntry() throws Exception {
        int id = addWidget(MeteoWidget.class, R.layout.meteo_widget);
        // Seven days from ten days ago: no entry is today, and "grandine" is an icon name the
        // widget has no drawable for.
        cache(15146, -10, 7, "grandine", 40);

        update(new MeteoWidget(), id);

        // With no entry for today, the widget uses the first one, day -10, whose max is 40. The
        // description is the raw icon name and the icon falls back to ic_nuvoloso.
        assertEquals("40", text(id, R.id.max_temp));
        assertEquals("grandine", text(id, R.id.meteo_description));
        assertEquals(R.drawable.ic_nuvoloso, icon(id, R.id.meteo_icon));
    }

    @Test
    public void failedRequestLeavesTheWidgetAsItWas() throws Exception {
        int id = addWidget(MeteoWidget.class, R.layout.meteo_widget);
        // Place 99999 has no forecast on the server, so the request fails.
        context().getSharedPreferences("DATA", 0).edit().putInt("mgi_comune:" + id, 99999).commit();

        update(new MeteoWidget(), id);

        // Waits two seconds for any place text; false means the widget never got a name and kept
        // its initial view.
        assertFalse(await(2000, () -> !text(id, R.id.place).isEmpty()));
    }

    @Test
    public void refreshesShareOneRequestQueue() throws Exception {
        int id = addWidget(MeteoWidget.class, R.layout.meteo_widget);
        // Nothing is cached for a place with no forecast, so each refresh fetches.
        context().getSharedPreferences("DATA", 0).edit().putInt("mgi_comune:" + id, 99999).commit();
        update(new MeteoWidget(), id);
        // Counts the Volley network dispatcher threads alive after the first refresh. Two more
        // refreshes must leave the count unchanged, which holds only if they reuse the same
        // RequestQueue rather than start a new one with its own dispatchers.
        long dispatchers = networkDispatchers();

        update(new MeteoWidget(), id);
        update(new MeteoWidget(), id);

        assertEquals(dispatchers, networkDispatchers());
    }

    private static long networkDispatchers() {
        // Volley's dispatchers run as threads of type NetworkDispatcher, so they can be counted
        // among all live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void bindingsFindEveryViewOfTheirLayouts() {
        LayoutInflater inflater = LayoutInflater.from(context());
        assertNotNull(MeteoWidgetBinding.inflate(inflater).getRoot());
        assertNotNull(MeteoWidgetDarkBinding.inflate(inflater).getRoot());
        assertNotNull(MeteoWidgetLargeBinding.inflate(inflater).getRoot());
        assertNotNull(MeteoWidgetLargeDarkBinding.inflate(inflater).getRoot());
        assertNotNull(MeteoWidgetBaseBinding.inflate(inflater).widgetTemp.maxTemp);
        assertNotNull(MeteoWidgetBase1Binding.inflate(inflater).widgetTemp.minTemp);
        assertNotNull(MeteoWidgetLargeBaseBinding.inflate(inflater).graph);
        assertNotNull(WidgetTempBinding.inflate(inflater).textView7);
        assertNotNull(LaunchScreenBinding.inflate(inflater).getRoot());
    }
}
