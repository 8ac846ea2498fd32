/*
 * Lets JavaScript finish a widget configuration screen: it reads the widget id from the launching
 * intent, saves the widget's settings through MeteoWidgetBase, and draws the widget with the
 * loader that matches its layout. It then returns RESULT_OK to the host and closes the activity.
 * Without a valid id, the activity just closes.
 */
package it.mivotor.mivotor;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WidgetConfigsModule extends ReactContextBaseJavaModule {

    WidgetConfigsModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void returnWidgetActivity() {
        ReactContext context = getReactApplicationContext();

        Activity activity = context.getCurrentActivity();
        // The host starts configuration with the target widget id as an extra on this intent.
        Intent currentIntent = activity.getIntent();
        Bundle extras = currentIntent.getExtras();
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Started without a widget to configure: nothing to store, update or hand back.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            activity.finish();
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Settings are stored before the fetch, so the fetch below reads whatever this saves.
        MeteoWidgetBase.setSharedPreferences(getReactApplicationContext(), appWidgetId);

        // Only providers whose initial layout is meteo_widget use the base loader; any other
        // layout goes to the large one.
        if (appWidgetManager.getAppWidgetInfo(appWidgetId).initialLayout == R.layout.meteo_widget) {
            MeteoWidgetBase.fetchAndUpdate(context, appWidgetManager, appWidgetId);
        }
        else {
            MeteoWidgetLarge.fetchAndUpdate(context, appWidgetManager, appWidgetId);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK tells the host that configuration succeeded, so the host keeps the widget.
        activity.setResult(Activity.RESULT_OK, currentIntent);
        activity.finish();
    }

    @Override
    public String getName() {
        return "WidgetConfigsModule";
    }
}
