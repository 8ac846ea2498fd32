/*
 * Builds the launcher's MainActivity under Robolectric, then goes through the four MeteoWidget
 * providers in turn. For each one it binds a widget through WidgetHost, sends it an update
 * broadcast, waits until the host holds a view for it and prints the texts found in that view. The
 * output is read by eye and nothing is asserted. Each provider's view appears only after the
 * update's work reaches the main looper, so it is polled for rather than read at once.
 */
package it.mivotor.mivotor;

import static it.mivotor.mivotor.WidgetHost.addWidget;
import static it.mivotor.mivotor.WidgetHost.await;
import static it.mivotor.mivotor.WidgetHost.context;
import static it.mivotor.mivotor.WidgetHost.update;
import static it.mivotor.mivotor.WidgetHost.view;

import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app in its host, against the server stand-in (README, "Start"): the launcher starts the app,
 * then the home screen adds one widget of each MeteoWidget provider, updates it, and prints what it
 * shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void start() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("Started " + launch.getComponent().getClassName());

        // The two arrays are paired by index: layouts[i] is the initial layout installed for
        // providers[i], so both must list the widgets in the same order.
        AppWidgetProvider[] providers = {new MeteoWidget(), new MeteoWidgetDark(), new MeteoWidgetLarge(), new MeteoWidgetLargeDark()};
        int[] layouts = {R.layout.meteo_widget, R.layout.meteo_widget_dark, R.layout.meteo_widget_large, R.layout.meteo_widget_large_dark};
        for (int i = 0; i < providers.length; i++) {
            int id = addWidget(providers[i].getClass(), layouts[i]);
            update(providers[i], id);
            // await runs the main looper until the widget has a view or ten seconds pass.
            await(() -> view(id) != null);
            StringBuilder shown = new StringBuilder(providers[i].getClass().getSimpleName() + ":");
            texts(view(id), shown);
            System.out.println(shown);
        }
    }

    /**
     * Walks the view tree depth first and appends a space and the text of each TextView, including
     * subclasses such as Button. Views that are neither TextView nor ViewGroup add nothing, so a
     * widget with no text prints only its class name and the colon.
     */
    private static void texts(View view, StringBuilder shown) {
        if (view instanceof TextView) {
            shown.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
