// Stand-in for MPAndroidChart (not served here): the x axis, whose minimum and maximum span the chart's
// width. The stand-in draws no grid lines, axis line or labels.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }
}
