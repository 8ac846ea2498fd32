package it.mivotor.mivotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the home screen for the tests: widgets bound as the launcher binds them, and their
 * views read back.
 */
public final class WidgetHost {

    private static int sNextWidgetId = 1;

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(context());
    }

    /**
     * Installs the provider with its initial layout and binds a new widget id to it.
     */
    public static int addWidget(Class<?> provider, int initialLayout) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context(), provider);
        info.initialLayout = initialLayout;
        shadowOf(manager()).addInstalledProvider(info);
        int appWidgetId = sNextWidgetId++;
        shadowOf(manager()).bindAppWidgetId(appWidgetId, info.provider);
        return appWidgetId;
    }

    /**
     * Sends the widget's provider the update broadcast, as the home screen does.
     */
    public static void update(AppWidgetProvider provider, int appWidgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        provider.onReceive(context(), intent);
    }

    public static View view(int appWidgetId) {
        return shadowOf(manager()).getViewFor(appWidgetId);
    }

    /**
     * The drawable resource the widget shows in the image view.
     */
    public static int icon(int appWidgetId, int viewId) {
        ImageView imageView = view(appWidgetId).findViewById(viewId);
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    public static Bitmap bitmap(int appWidgetId, int viewId) {
        ImageView imageView = view(appWidgetId).findViewById(viewId);
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * The text the widget shows in the view, "" before its first update.
     */
    public static String text(int appWidgetId, int viewId) {
        if (view(appWidgetId) == null) {
            return "";
        }
        TextView textView = view(appWidgetId).findViewById(viewId);
        return textView.getText().toString();
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(10000, condition);
    }

    /**
     * Runs the main looper, as the app's network callbacks arrive on it, until the condition holds
     * or the time is up.
     */
    public static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + millis * 1000000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }
}
