/*
 * Flutter host activity: after the base FlutterActivity setup in onCreate, it registers the
 * generated plugins with this activity.
 */
package it.mivotor.mivotor;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
    }
}
