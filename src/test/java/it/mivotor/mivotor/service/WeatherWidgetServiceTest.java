/*
 * Runs the small and large weather widget services under Robolectric against fixed forecast data
 * and checks what they put on the widget. Each test registers a widget through WidgetHost, writes
 * its place into the app's shared preferences with store, starts a service with start, waits until
 * the info text is filled, and then reads back texts, icons and the chart bitmap. Which day sits
 * in the main slot depends on whether the clock has reached 19:00, so the expected values are
 * indexed by that. One test changes the JVM's default time zone and fills the static list of drawn
 * texts, and it resets both itself.
 */
package it.mivotor.mivotor.service;

import static it.mivotor.mivotor.WidgetHost.addWidget;
import static it.mivotor.mivotor.WidgetHost.await;
import static it.mivotor.mivotor.WidgetHost.bitmap;
import static it.mivotor.mivotor.WidgetHost.context;
import static it.mivotor.mivotor.WidgetHost.icon;
import static it.mivotor.mivotor.WidgetHost.manager;
import static it.mivotor.mivotor.WidgetHost.text;
import static it.mivotor.mivotor.WidgetHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;

import it.mivotor.mivotor.R;
import it.mivotor.mivotor.WeatherWidgetProviderLarge;
import it.mivotor.mivotor.WeatherWidgetProviderSmall;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetServiceTest {

    /**
     * Short weekday names, Monday first, indexed by DayOfWeek.getValue() - 1; for example,
     * Saturday gives 6 - 1 = 5, which is "Sab".
     */
    private static final String[] DAYS = {"Lun", "Mar", "Mer", "Gio", "Ven", "Sab", "Dom"};
    // Roma's forecast in the stand-in's data, from today on.
    private static final int[] ROMA_ICONS = {R.drawable.ic_partly_cloudy_day_24dp, R.drawable.ic_sleet_24dp,
            R.drawable.ic_thunderstorm_day_24dp, R.drawable.ic_cloudy_24dp, R.drawable.ic_cloudy_day_24dp,
            R.drawable.ic_cloudy_day_24dp, R.drawable.ic_fog_24dp};

    /**
     * Writes the three per-widget keys, each suffixed with the widget id, into the app's
     * preferences file. commit writes synchronously, so the values are in place before the service
     * reads them.
     */
    private static void store(int appWidgetId, String locationId, String locationName, boolean auto) {
        context().getSharedPreferences("it.mivotor.mivotor.PREFS", 0).edit()
                .putString("location_id_" + appWidgetId, locationId)
                .putString("location_name_" + appWidgetId, locationName)
                .putBoolean("location_auto_" + appWidgetId, auto)
                .commit();
    }

    /**
     * Builds the service with the widget id as its only extra, then runs onCreate and
     * onStartCommand (flags 0, start id 1). It returns the instance so a test can check whether
     * the service stopped itself.
     */
    private static <S extends Service> S start(Class<S> service, int appWidgetId) {
        Intent intent = new Intent(context(), service).putExtra("appwidget_id", appWidgetId);
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void smallWidgetShowsTheStoredPlaceForecast() throws Exception {
        int id = addWidget(WeatherWidgetProviderSmall.class, R.layout.weather_widget_small);
        store(id, "15001", "Roma", false);

        Service service = start(WeatherWidgetProviderServiceSmall.class, id);

        // A filled info line is the sign that the widget has been updated; the assertions below
        // only hold after that.
        assertTrue(await(() -> !text(id, R.id.infoView).isEmpty()));
        // From 19:00 Rome time the small widget shows tomorrow. At 20:15, for example, tomorrow is
        // true, so the widget should show index 1: sleet, "Pioggia mista a Neve", 9° and " / 0°".
        boolean tomorrow = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome")).get(Calendar.HOUR_OF_DAY) >= 19;
        assertEquals("Roma", text(id, R.id.locationNameView));
        assertEquals(tomorrow ? "Domani" : "Oggi", text(id, R.id.dayView));
        assertEquals(tomorrow ? "Pioggia mista a Neve" : "Poco Nuvoloso", text(id, R.id.infoView));
        assertEquals(tomorrow ? "9°" : "6°", text(id, R.id.tempMaxView));
        assertEquals(tomorrow ? " / 0°" : " / -2°", text(id, R.id.tempMinView));
        assertEquals(ROMA_ICONS[tomorrow ? 1 : 0], icon(id, R.id.iconView));
        // After pushing the update, the service must end itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void providerUpdateStartsTheServiceForEachWidget() {
        // The ids 7 and 8 were never added through addWidget; only the intents the provider starts
        // are checked here.
        new WeatherWidgetProviderSmall().onUpdate(context(), manager(), new int[]{7, 8});

        for (int id : new int[]{7, 8}) {
            // Started services come back in start order, so the loop expects id 7 and then id 8.
            Intent started = shadowOf(context()).getNextStartedService();
            assertEquals(WeatherWidgetProviderServiceSmall.class.getName(), started.getComponent().getClassName());
            assertEquals(id, started.getIntExtra("appwidget_id", -1));
        }
    }

    @Test
    public void largeWidgetShowsFiveDaysAndChart() throws Exception {
        int id = addWidget(WeatherWidgetProviderLarge.class, R.layout.weather_widget_large);
        store(id, "15001", "Roma", false);

        Service service = start(WeatherWidgetProviderServiceLarge.class, id);

        assertTrue(await(() -> !text(id, R.id.infoView).isEmpty()));
        // Here the hour is read in the default zone, not in Rome's. first is the ROMA_ICONS index
        // of the day in the main slot.
        int first = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 19 ? 1 : 0;
        assertEquals("Roma", text(id, R.id.locationNameView));
        assertEquals(first == 1 ? "Domani" : "Oggi", text(id, R.id.dayView));
        assertEquals(ROMA_ICONS[first], icon(id, R.id.iconView));
        int[][] columns = {{R.id.day1View, R.id.date1View, R.id.icon1View}, {R.id.day2View, R.id.date2View, R.id.icon2View},
                {R.id.day3View, R.id.date3View, R.id.icon3View}, {R.id.day4View, R.id.date4View, R.id.icon4View},
                {R.id.day5View, R.id.date5View, R.id.icon5View}};
        for (int k = 0; k < 5; k++) {
            // The columns start on the day after the main slot. With first = 1, for example, k = 0
            // is today + 2, which is ROMA_ICONS[2] (thunderstorm). The highest index, 1 + 4 + 1 =
            // 6, is still within the seven days.
            LocalDate day = LocalDate.now().plusDays(first + k + 1);
            assertEquals(DAYS[day.getDayOfWeek().getValue() - 1], text(id, columns[k][0]));
            assertEquals(day.format(DateTimeFormatter.ofPattern("MM/dd")), text(id, columns[k][1]));
            assertEquals(ROMA_ICONS[first + k + 1], icon(id, columns[k][2]));
        }
        Bitmap chart = bitmap(id, R.id.chartView);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        assertEquals(width, chart.getWidth());
        // The chart spans the screen width and is 30% of it high, truncated; a width of 320 px
        // gives a height of 96.
        assertEquals((int) (width * 0.30d), chart.getHeight());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Canvas shadow that also keeps each text drawn, such as the chart's values.
     */
    @Implements(Canvas.class)
    public static class TextRecordingCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static and shared by every canvas, so a test must clear it before the
         * drawing it checks.
         */
        static final List<String> TEXTS = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // Records the text before delegating, so the order of TEXTS follows the order of
            // drawing.
            TEXTS.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    @Config(shadows = TextRecordingCanvas.class)
    public void chartHighsFollowTheColumnDaysInTheDeviceTimeZone() throws Exception {
        // A zone whose evening switch at this hour falls on another day than UTC's.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12, because POSIX zone names invert the sign.
        // At 12:00 UTC, for example, UTC+14 reads 02:00 on the next date, so the local today is a
        // day ahead of UTC's.
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour >= 5 && utcHour < 19 ? "Etc/GMT-14" : "Etc/GMT+12"));
        try {
            int id = addWidget(WeatherWidgetProviderLarge.class, R.layout.weather_widget_large);
            store(id, "15001", "Roma", false);
            // Drops texts recorded by earlier drawing, so that index 0 below is the first value of
            // this chart.
            TextRecordingCanvas.TEXTS.clear();

            start(WeatherWidgetProviderServiceLarge.class, id);

            assertTrue(await(() -> !text(id, R.id.infoView).isEmpty()));
            // Read after setDefault, so first follows the new device zone.
            int first = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 19 ? 1 : 0;
            assertEquals(ROMA_ICONS[first + 1], icon(id, R.id.icon1View));
            // Roma's highs, from today on: 6 9 6 12 6 10 7.
            List<String> highs = Arrays.asList("6°", "9°", "6°", "12°", "6°", "10°", "7°");
            // The first five drawn texts are taken to be the chart's highs for the five columns;
            // the end index of subList is exclusive. With first = 0 they are 9°, 6°, 12°, 6° and
            // 10°.
            assertEquals(highs.subList(first + 1, first + 6), TextRecordingCanvas.TEXTS.subList(0, 5));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dayMissingFromTheForecastShowsPlaceholders() throws Exception {
        int id = addWidget(WeatherWidgetProviderLarge.class, R.layout.weather_widget_large);
        // Aosta's forecast has no entry for the third day from today.
        store(id, "15068", "Aosta", false);

        start(WeatherWidgetProviderServiceLarge.class, id);

        assertTrue(await(() -> !text(id, R.id.infoView).isEmpty()));
        boolean after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 19;
        // Before 19:00 the columns show today + 1 to today + 5, so the missing today + 3 lands in
        // the third column. From 19:00 they start at today + 2, which moves it into the second.
        int[] column = after ? new int[]{R.id.day2View, R.id.date2View, R.id.icon2View} : new int[]{R.id.day3View, R.id.date3View, R.id.icon3View};
        assertEquals("---", text(id, column[0]));
        assertEquals("---", text(id, column[1]));
        assertEquals(R.drawable.ic_none_24dp, icon(id, column[2]));
    }

    @Test
    public void automaticLocationWithAFixShowsTheNearestPlace() throws Exception {
        int id = addWidget(WeatherWidgetProviderSmall.class, R.layout.weather_widget_small);
        store(id, "15001", "Roma", true);
        // Granting the permission and simulating a fix are both needed for the automatic lookup to
        // use the fix.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.06);
        fix.setLongitude(7.70);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        start(WeatherWidgetProviderServiceSmall.class, id);

        // Waits until the name has changed to the nearest place, not merely until any text
        // appears.
        assertTrue(await(() -> "Torino".equals(text(id, R.id.locationNameView)) && !text(id, R.id.infoView).isEmpty()));
        // Automatic mode writes the place it found back over the stored id, replacing 15001 with
        // 15003.
        assertEquals("15003", context().getSharedPreferences("it.mivotor.mivotor.PREFS", 0).getString("location_id_" + id, null));
    }

    @Test
    public void automaticLocationWithoutAFixUsesTheStoredPlace() throws Exception {
        int id = addWidget(WeatherWidgetProviderSmall.class, R.layout.weather_widget_small);
        store(id, "15001", "Roma", true);
        // No fix is simulated here, so the stored place is expected to be kept.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        start(WeatherWidgetProviderServiceSmall.class, id);

        assertTrue(await(() -> !text(id, R.id.infoView).isEmpty()));
        assertEquals("Roma", text(id, R.id.locationNameView));
    }

    @Test
    public void noStoredPlaceOrNoWidgetIdStopsWithoutTouchingTheWidget() {
        int id = addWidget(WeatherWidgetProviderSmall.class, R.layout.weather_widget_small);

        Service service = start(WeatherWidgetProviderServiceSmall.class, id);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // With no stored place the widget gets no views at all, not even a loading state.
        assertNull(view(id));

        // An intent without the appwidget_id extra must also make the service stop itself.
        Service noId = Robolectric.buildService(WeatherWidgetProviderServiceSmall.class, new Intent()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(noId).isStoppedBySelf());
    }
}
