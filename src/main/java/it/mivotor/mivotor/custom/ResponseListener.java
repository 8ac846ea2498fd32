/*
 * Callback base with an optional integer hook that does nothing unless overridden.
 */
package it.mivotor.mivotor.custom;

public abstract class ResponseListener {
    public void hasInteger(int response) {
    }
}
