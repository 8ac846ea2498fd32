/*
 * Subclasses the chart library's line renderer. It passes the chart, animator and viewport handler
 * to the base class and stores an extra vertical offset. Value labels are drawn by handing every
 * argument straight to the base drawValue.
 */
package it.mivotor.mivotor.custom;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomLineChartRenderer extends LineChartRenderer {

    private int mVerticalOffset;

    public CustomLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, int verticalOffset) {
        super(chart, animator, viewPortHandler);
        mVerticalOffset = verticalOffset;
    }

    @Override
    public void drawValue(Canvas c, String label, float x, float y, int color) {
        super.drawValue(c, label, x, y, color);
    }
}
