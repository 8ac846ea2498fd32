/*
 * Checks that the package's launch intent resolves to MainActivity, and that the activity, built
 * with that intent and taken through create, start and resume, is not finishing afterwards.
 */
package it.mivotor.mivotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentStartsMainActivity() {
        // The package name is written out here, so it must match the installed application id.
        Intent launch = WidgetHost.context().getPackageManager().getLaunchIntentForPackage("it.mivotor.mivotor");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
