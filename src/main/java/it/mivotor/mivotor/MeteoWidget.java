/*
 * Concrete widget provider class that inherits all of its behaviour unchanged from
 * MeteoWidgetBase.
 */
package it.mivotor.mivotor;


public class MeteoWidget extends MeteoWidgetBase {

}
