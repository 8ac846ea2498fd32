// Stand-in for MPAndroidChart (not served here): a chart part that can be switched off. The stand-in
// draws no description, legend or axes, so they stay off whatever is set.
package com.github.mikephil.charting.components;

public class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
