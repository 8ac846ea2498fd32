package it.mivotor.mivotor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one of its children at a time, chosen by index.
 */
public class ViewSwitchLayout extends FrameLayout {

	public ViewSwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setView(int index) {
		for(int i=0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
