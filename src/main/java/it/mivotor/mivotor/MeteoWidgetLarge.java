/*
 * Draws and refreshes the large weather widget: for each widget id it picks the stored place,
 * reuses or refetches that place's forecast, and builds a RemoteViews with the date, day names,
 * icons and a bitmap chart of daily maximum and minimum temperatures. fetchAndUpdate chooses
 * between cache and network. updateAppWidget measures the widget and hands off to getWidgetView,
 * which calls getView (setting the shared darkMode flag), then updateUI, then getChartBitmap.
 * Rendering reads inherited static fields (nextDays, date, icons, darkMode), so every widget id
 * shares them and each draw uses whatever the last load left there. A single Timer re-runs
 * onUpdate once a day.
 */
package it.mivotor.mivotor;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MeteoWidgetLarge extends MeteoWidgetBase {

    /**
     * Place used for any widget that has no mgi_comune entry of its own.
     */
    private static int default_place_id = 15146;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Sizes come from the options' minimum width and height, in dp with a default of 1,
        // converted to pixels; they become the chart bitmap's width and the base of its height.
        int maxWidth = dpToPx(appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 1));
        int maxHeight = dpToPx(appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 1));
        RemoteViews views = getWidgetView(context, appWidgetId, maxWidth, maxHeight);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.e("TIMERTASK", "METEOWIDGETLARGE onUpdate triggered");

        // Each id is loaded on its own, so several widgets may each start their own fetch.
        for (int widgetId: appWidgetIds) {
            fetchAndUpdate(context, appWidgetManager, widgetId);
        }

        // Runs on every update, but setTimer only schedules when no timer exists yet.
        setTimer(context, appWidgetManager, appWidgetIds);
    }

    @Override
    void setTimer(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The guard keeps one timer for the class; later onUpdate calls, including the ones the
        // timer itself triggers, pass straight through.
        if (timer == null) {
            // The Handler is bound to the calling thread's looper, so the task, which fires on the
            // Timer's background thread, posts onUpdate back to that thread instead of running it
            // on the Timer thread.
            final Handler handler = new Handler();
            timer = new Timer();

            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // Reuses the ids captured when the timer was scheduled, so widgets
                            // added later are not part of these daily runs.
                            onUpdate(context, appWidgetManager, appWidgetIds);
                        }
                    });
                }
            };

            // first run just after next midnight, then once a day
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // Adding a day before zeroing the hour means a call at 15:30 on any day yields
            // 00:00:01 on the following day; add also rolls months and years over.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);

            Log.e("TIMERTASK", String.valueOf(calendar.getTimeInMillis()));

            // 86400000 ms is 24 hours; this schedule is fixed-delay, so a late run pushes the
            // later ones back.
            timer.schedule(doAsynchronousTask, calendar.getTime(), 86400000);
        }
    }

    static void fetchAndUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Per-widget keys end in the widget id, while the forecast cache is keyed by place, so
        // widgets showing the same place share one cache entry.
        int place = preferences.getInt("mgi_comune:" + appWidgetId, default_place_id);

        String cachedData = preferences.getString("data:" + place, "");
        Long cachedTime = preferences.getLong("data:" + place + ":timestamp", 0);

        // cached data is reused for 10 seconds
        Boolean notExpired = cachedTime + (10 * 1000) >= System.currentTimeMillis();

        // Both tests are needed: a missing entry reads as empty, and a missing timestamp reads as
        // 0, which counts as expired; either case goes to the network.
        if (!cachedData.isEmpty() && notExpired) {
            updateVariables(context, place, cachedData);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        else {
            // Here the redraw is handed to the callback given to fetchData instead of being done
            // directly.
            fetchData(context, place, new Callback() {
                public void run() {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            });
        }
    }





    /**
     * Returns a bitmap as wide as the widget and 55% as tall, with one column per forecast day
     * spaced evenly between 7% side margins. Temperatures are scaled to pixels, keeping
     * paddingVertical free above and below the plotted range. Example: width 1000 with five days
     * gives offset 70 and dayInterval (1000-140)/4 = 215, so x = 70, 285, 500, 715, 930.
     */
    private static Bitmap getChartBitmap(Context context, int maxWidth, int maxHeight) {
        int height = (int) Math.round(maxHeight * 0.55);
        int offset = (int) Math.round(maxWidth * 0.07);
        int paddingVertical = dpToPx(45);
        int paddingHorizontal = 0;
        int dayInterval = (maxWidth - (offset * 2)) / (nextDays.length -1);
        int yDiff = height - (paddingVertical * 2);

        // The seeds start inverted, so the first day's temperatures replace them unless they lie
        // beyond -40 to 40; null days are skipped.
        int minimum = 40;
        int maximum = -40;

        for ( int i = 0; i < nextDays.length; i++) {
            if (nextDays[i] != null) {
                int day_max_temp = nextDays[i].max_temp;
                if (day_max_temp > maximum) {
                    maximum = day_max_temp;
                }

                int day_min_temp = nextDays[i].min_temp;
                if (day_min_temp < minimum) {
                    minimum = day_min_temp;
                }
            }
        }

        // pixels per degree
        int interval = yDiff / (maximum - minimum);

        Bitmap bitmap = Bitmap.createBitmap(maxWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint maxPaint = new Paint();
        Paint minPaint = new Paint();
        int red = ContextCompat.getColor(context, R.color.meteo_minimum);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.urbanist_medium);

        minPaint.setColor(red);
        minPaint.setStrokeWidth(6);
        minPaint.setTextSize(60);
        minPaint.setTypeface(typeface);

        // darkMode is the static flag that getView set for the current widget, so getView has to
        // run before this method; the maximum series then contrasts with the dark or light layout.
        if (darkMode) {
            maxPaint.setColor(Color.WHITE);
        }
        else {
            maxPaint.setColor(Color.BLACK);
        }
        maxPaint.setStrokeWidth(6);
        maxPaint.setTextSize(60);
        maxPaint.setTypeface(typeface);

        Log.e("GRAPH", String.valueOf(minimum));
        Log.e("GRAPH", String.valueOf(maximum));


        // paint points

        for ( int i = 0; i < nextDays.length; i ++) {

            Day day = nextDays[i];

            if (day != null) {

                int x = paddingHorizontal + (i * dayInterval) + offset;
                // The lowest temperature sits at yDiff + paddingVertical, and each degree rises by
                // interval pixels. Example: height 440 and paddingVertical 90 give yDiff 260; a
                // range of 10 to 23 gives interval 260/13 = 20, so 23° lands at 350 - 13*20 = 90
                // and 10° lands at 350.
                int maxY = (yDiff + paddingVertical) - ((day.max_temp - minimum) * interval);
                int minY = (yDiff + paddingVertical) - ((day.min_temp - minimum) * interval);

                canvas.drawCircle(x, maxY, 9, maxPaint);
                canvas.drawCircle(x, minY, 9, minPaint);
                canvas.drawText(day.max_temp + "°", x - 30, maxY - 20, maxPaint);
                // drawText takes y as the baseline, so maximum labels sit 20 px above their point,
                // while minimum labels also add the 60 px text size to print fully below theirs.
                canvas.drawText(day.min_temp + "°", x - 30, minY + 20 + 60, minPaint);

                // A segment joins a day to the next only when both are present, so a null day
                // leaves a gap on each side.
                if (i < (nextDays.length -1) && nextDays[i + 1] != null) {
                    int nextMaxY = (yDiff + paddingVertical) - ((nextDays[i + 1].max_temp - minimum) * interval);
                    int nextMinY = (yDiff + paddingVertical) - ((nextDays[i + 1].min_temp - minimum) * interval);
                    int nextX = paddingHorizontal + ((i + 1) * dayInterval) + offset;
                    canvas.drawLine(x, minY, nextX, nextMinY, minPaint);
                    canvas.drawLine(x, maxY, nextX, nextMaxY, maxPaint);
                }
            }
        }

        return bitmap;
    }

    /**
     * Reads the widget's dark-mode preference into the shared darkMode field, which getChartBitmap
     * reads later, and picks the matching layout.
     */
    protected static RemoteViews getView(Context context, int appWidgetId) {

        SharedPreferences preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        darkMode = preferences.getBoolean("mgi_darkMode:" + appWidgetId, false);

        RemoteViews views;
        if (darkMode) {
            views= new RemoteViews(context.getPackageName(), R.layout.meteo_widget_large_dark);
        }
        else {
            views= new RemoteViews(context.getPackageName(), R.layout.meteo_widget_large);
        }
        return views;
    }

    /**
     * On resize the widget is redrawn from the cached forecast, whatever its age, at the new size
     * and without any fetch; with nothing cached, an empty string goes to updateVariables.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // No default is given here, so a missing key yields 0 rather than the 1 used in
        // updateAppWidget.
        int maxWidth = dpToPx(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        int maxHeight = dpToPx(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));

        SharedPreferences preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        int place = preferences.getInt("mgi_comune:" + appWidgetId, default_place_id);
        String cachedData = preferences.getString("data:" + place, "");
        updateVariables(context, place, cachedData);

        RemoteViews views = MeteoWidgetLarge.getWidgetView(context, appWidgetId, maxWidth, maxHeight);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Order matters: getView sets darkMode before the chart is drawn.
     */
    private static RemoteViews getWidgetView(Context context, int appWidgetId, int maxWidth, int maxHeight) {
        RemoteViews views = getView(context, appWidgetId);

        updateUI(context, appWidgetId, views);

        if (date != null) {
            // EEEE d MMMM gives the full weekday, day of month and full month name in the default
            // locale.
            views.setTextViewText(R.id.date, new SimpleDateFormat("EEEE d MMMM").format(date));

            SimpleDateFormat sdf = new SimpleDateFormat("EEE");

            // daysTextViewIds and imageViewsIds are indexed like nextDays, so slot i shows day i;
            // null days leave their views unchanged.
            for (int i = 0; i < nextDays.length; i ++ ) {
                if (nextDays[i] != null) {
                    String dayName = sdf.format(new Date(nextDays[i].timestamp));
                    views.setTextViewText(daysTextViewIds.get(i), dayName);
                }
            }
        }

        if (imageViewsIds != null && icons != null) {
            for (int i = 0; i < nextDays.length; i ++) {
                if (nextDays[i] != null) {
                    // icons maps each day's meteo_icon_name to a drawable resource id.
                    views.setImageViewResource(imageViewsIds.get(i), icons.get(nextDays[i].meteo_icon_name));
                }
            }
        }

        Bitmap bitmap = getChartBitmap(context, maxWidth, maxHeight);
        views.setImageViewBitmap(R.id.graph, bitmap);

        return views;
    }


    /**
     * Uses the system display density and truncates, e.g. 45 dp at density 2.75 gives 123.75,
     * returned as 123.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
