/*
 * Configuration screen that the launcher opens for a new or existing weather widget, identified by
 * the app widget id in the launch intent. The user either picks automatic location, which needs
 * fine location permission, or searches for a place through LocationActivity. The choice is
 * written to shared preferences under keys made unique per widget. finishActivity then starts the
 * matching update service, large or small, and returns RESULT_OK with the id. Every handler relies
 * on mPreferences and mAppWidgetId having been set in onCreate.
 */
package it.mivotor.mivotor.configuration;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.mivotor.mivotor.R;
import it.mivotor.mivotor.custom.Constant;
import it.mivotor.mivotor.custom.Utils;
import it.mivotor.mivotor.location.LocationActivity;
import it.mivotor.mivotor.service.WeatherWidgetProviderServiceLarge;
import it.mivotor.mivotor.service.WeatherWidgetProviderServiceSmall;

public class ConfigurationActivity extends Activity implements View.OnClickListener {

    private SharedPreferences mPreferences;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch intent carries an id; onCreate finishes the
     * screen in that case.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell their own
     * callbacks apart.
     */
    private static final int RC_SEARCH_LOCATION = 810;
    private static final int RC_PERMISSIONS = 706;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Cancel is reported first, so leaving by back or home without choosing tells the widget
        // host the setup failed; only finishActivity replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        findViewById(R.id.automaticLocationView).setOnClickListener(this);
        findViewById(R.id.searchLocationView).setOnClickListener(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // finish() does not return from onCreate, so execution continues and mPreferences is still
        // assigned.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        mPreferences = getSharedPreferences(Constant.PREFS_KEY, MODE_PRIVATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search that returned data is used; any other result leaves the screen
        // open with nothing saved.
        if (requestCode == RC_SEARCH_LOCATION && resultCode == RESULT_OK && data != null) {
            String id = data.getStringExtra(Constant.INTENT_EXTRA_LOCATION_ID);
            String name = data.getStringExtra(Constant.INTENT_EXTRA_LOCATION_NAME);
            // Both id and name must be non-empty, otherwise nothing is stored and the screen stays
            // open.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                // Saves the fixed location and clears the automatic flag for this widget.
                mPreferences.edit()
                        .putString(Utils.getWidgetPrefKey(mAppWidgetId, Constant.PREF_KEY_LOCATION_ID), id)
                        .putString(Utils.getWidgetPrefKey(mAppWidgetId, Constant.PREF_KEY_LOCATION_NAME), name)
                        .putBoolean(Utils.getWidgetPrefKey(mAppWidgetId, Constant.PREF_KEY_LOCATION_AUTO), false)
                        .apply();
                finishActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_PERMISSIONS) {
            // On a grant, the click handler runs again; the permission check now passes and
            // automatic mode is saved.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onAutomaticLocationViewClicked();
            } else {
                Toast.makeText(this, R.string.no_location_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.automaticLocationView:
                onAutomaticLocationViewClicked();
                break;
            case R.id.searchLocationView:
                startActivityForResult(new Intent(this, LocationActivity.class), RC_SEARCH_LOCATION);
                break;
        }
    }

    private void onAutomaticLocationViewClicked() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, only a toast appears and no new
            // permission request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, R.string.no_location_error, Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_PERMISSIONS);
            }
        } else {
            // Removes any stored fixed location so stale id and name don't remain, then sets the
            // automatic flag.
            mPreferences.edit()
                    .remove(Utils.getWidgetPrefKey(mAppWidgetId, Constant.PREF_KEY_LOCATION_ID))
                    .remove(Utils.getWidgetPrefKey(mAppWidgetId, Constant.PREF_KEY_LOCATION_NAME))
                    .putBoolean(Utils.getWidgetPrefKey(mAppWidgetId, Constant.PREF_KEY_LOCATION_AUTO), true)
                    .apply();
            finishActivity();
        }
    }

    private void finishActivity() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The provider's class name decides which update service serves this widget.
        String componentName = appWidgetManager.getAppWidgetInfo(mAppWidgetId).provider.getClassName();

        // Case-insensitive substring match; "large" is tested first, so a name containing both
        // words counts as large. If neither matches, no service starts but the result is still OK.
        if (componentName.toLowerCase().contains(Constant.WIDGET_LARGE.toLowerCase())) {//large
            Intent intent = new Intent(this, WeatherWidgetProviderServiceLarge.class);
            intent.putExtra(Constant.INTENT_EXTRA_APPWIDGET_ID, mAppWidgetId);
            try {
                // The large widget's service is started as a foreground service; the small one
                // uses plain startService. In both branches IllegalStateException is only printed,
                // so the activity still sets its result and finishes.
                ContextCompat.startForegroundService(this, intent);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        } else if (componentName.toLowerCase().contains(Constant.WIDGET_SMALL.toLowerCase())) {//small
            Intent intent = new Intent(this, WeatherWidgetProviderServiceSmall.class);
            intent.putExtra(Constant.INTENT_EXTRA_APPWIDGET_ID, mAppWidgetId);
            try {
                startService(intent);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
        
        // The widget host expects the result intent to carry the same widget id.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
