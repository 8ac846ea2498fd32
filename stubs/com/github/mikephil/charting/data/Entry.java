// Stand-in for MPAndroidChart (not served here): one point of a data set; the caller's extra data is
// not used in drawing.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mX;
    private final float mY;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
