// Stand-in for MPAndroidChart (not served here): what the renderer reads of a line data set. Sizes
// are in dp.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    int getCircleHoleColor();

    float getCircleHoleRadius();

    ValueFormatter getValueFormatter();

    int getValueTextColor();

    float getValueTextSize();
}
