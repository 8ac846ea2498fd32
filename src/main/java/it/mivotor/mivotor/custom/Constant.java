/*
 * Shared string constants: the shared-preferences file name and base keys, which
 * Utils.getWidgetPrefKey makes per-widget, intent extra names, the substrings that tell large from
 * small widget providers, and a placeholder for missing values.
 */
package it.mivotor.mivotor.custom;

public class Constant {

    public static final String VALUE_PLACEHOLDER = "---";
    public static final String SPACE = " ";

    public static final String PREFS_KEY = "it.mivotor.mivotor.PREFS";
    public static final String PREF_KEY_LOCATION_ID = "location_id";
    public static final String PREF_KEY_LOCATION_NAME = "location_name";
    public static final String PREF_KEY_LOCATION_AUTO = "location_auto";

    public static final String INTENT_EXTRA_LOCATION_ID = "location_id";
    public static final String INTENT_EXTRA_LOCATION_NAME = "location_name";
    public static final String INTENT_EXTRA_APPWIDGET_ID = "appwidget_id";
    
    public static final String WIDGET_LARGE = "large";
    public static final String WIDGET_SMALL = "small";
}
