/*
 * Separate provider class that inherits all MeteoWidgetLarge behaviour unchanged.
 */
package it.mivotor.mivotor;

public class MeteoWidgetLargeDark extends MeteoWidgetLarge {}
