// Stand-in for MPAndroidChart (not served here): draws each data set as a line through its entries with
// a circle on each, and each entry's value above it through drawValue.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {

    protected LineDataProvider mChart;
    protected ViewPortHandler mViewPortHandler;

    private final float mDensity = Resources.getSystem().getDisplayMetrics().density;
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The stand-in draws without animation, so the animator is not kept.
     */
    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mViewPortHandler = viewPortHandler;
        // Every line is 1 dp wide here; MPAndroidChart takes the width from each data set, 2.5 dp
        // by default.
        mRenderPaint.setStrokeWidth(mDensity);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawData(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry from = set.getEntryForIndex(i - 1);
                Entry to = set.getEntryForIndex(i);
                c.drawLine(getX(from), getY(from), getX(to), getY(to), mRenderPaint);
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(getX(entry), getY(entry), set.getCircleRadius() * mDensity, mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(getX(entry), getY(entry), set.getCircleHoleRadius() * mDensity, mRenderPaint);
                }
            }
        }
    }

    public void drawValues(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            mValuePaint.setTextSize(set.getValueTextSize() * mDensity);
            // Values sit the circle radius plus 4 dp above their point, where MPAndroidChart lifts
            // them by 1.75 times the circle radius.
            float offset = (set.getCircleRadius() + 4) * mDensity;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                drawValue(c, set.getValueFormatter().getFormattedValue(entry.getY()), getX(entry), getY(entry) - offset, set.getValueTextColor());
            }
        }
    }

    public void drawValue(Canvas c, String valueText, float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(valueText, x, y, mValuePaint);
    }

    private float getX(Entry entry) {
        RectF content = mViewPortHandler.getContentRect();
        float min = mChart.getXChartMin();
        return content.left + (entry.getX() - min) / (mChart.getXChartMax() - min) * content.width();
    }

    /**
     * The data's lowest value sits at the bottom of the content and its highest at the top; a
     * single value sits in the middle.
     */
    private float getY(Entry entry) {
        RectF content = mViewPortHandler.getContentRect();
        LineData data = mChart.getLineData();
        float range = data.getYMax() - data.getYMin();
        float fraction = range == 0 ? 0.5f : (entry.getY() - data.getYMin()) / range;
        return content.bottom - fraction * content.height();
    }
}
