// Stand-in for MPAndroidChart (not served here): what a line renderer reads of its chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {

    LineData getLineData();

    float getXChartMin();

    float getXChartMax();
}
