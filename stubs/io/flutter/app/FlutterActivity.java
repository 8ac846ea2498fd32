// Stand-in for the Flutter engine's FlutterActivity (host of the app's Flutter screens, not part of
// this build): a plain Activity, so that MainActivity starts.
package io.flutter.app;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
