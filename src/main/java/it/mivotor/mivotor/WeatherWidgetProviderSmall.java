package it.mivotor.mivotor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import it.mivotor.mivotor.custom.Constant;
import it.mivotor.mivotor.service.WeatherWidgetProviderServiceSmall;

/**
 * Provider of the small service widget: each update is done by WeatherWidgetProviderServiceSmall.
 */
public class WeatherWidgetProviderSmall extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, WeatherWidgetProviderServiceSmall.class);
            intent.putExtra(Constant.INTENT_EXTRA_APPWIDGET_ID, appWidgetId);
            // The service calls startForeground, so it is started as a foreground service.
            ContextCompat.startForegroundService(context, intent);
        }
    }
}
