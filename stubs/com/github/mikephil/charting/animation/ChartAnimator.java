// Stand-in for MPAndroidChart (not served here): the chart's animator; the stand-in draws without
// animation, so it holds nothing.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
