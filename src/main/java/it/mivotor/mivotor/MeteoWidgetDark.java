/*
 * Second provider class that also inherits everything; its layout still comes from the widget's
 * dark-mode preference.
 */
package it.mivotor.mivotor;

public class MeteoWidgetDark extends MeteoWidget {

}
