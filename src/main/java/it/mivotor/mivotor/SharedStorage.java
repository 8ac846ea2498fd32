/*
 * Lets JavaScript write, through a native module named SharedStorage, into the same private DATA
 * preferences file the widgets read. Each put commits synchronously. Only putString then
 * broadcasts an update to all four widget providers, so boolean and integer settings reach the
 * widgets on their next redraw.
 */
package it.mivotor.mivotor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedStorage extends ReactContextBaseJavaModule {

    /**
     * Stored module context; getEditor and updateWidget both go through it.
     */
    ReactApplicationContext context;

    public SharedStorage(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    SharedPreferences.Editor getEditor() {
        SharedPreferences sharedPref = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // A fresh editor on each call, so each put writes and commits one key on its own.
        return sharedPref.edit();
    }

    @ReactMethod
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        // commit writes before it returns, so the update broadcast sent next sees the new value.
        editor.commit();
        updateWidget();
    }

    @ReactMethod
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @ReactMethod
    public void putInt(String key, Integer value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.commit();
    }

    void updateWidget() {
        // One explicit broadcast to each widget provider, carrying the ids registered for it. The
        // module's own context is used, as there may be no current activity.
        Context appContext = context.getApplicationContext();
        for (Class<?> provider : new Class<?>[]{MeteoWidget.class, MeteoWidgetDark.class, MeteoWidgetLarge.class, MeteoWidgetLargeDark.class}) {
            Intent intent = new Intent(appContext, provider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // A provider with no placed widgets gets an empty id array.
            int[] ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, provider));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            appContext.sendBroadcast(intent);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches the module under this name.
        return "SharedStorage";
    }
}
