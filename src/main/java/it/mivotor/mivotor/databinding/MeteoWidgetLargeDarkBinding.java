/*
 * Wraps R.layout.meteo_widget_large_dark the same way as the other root-only bindings here:
 * getRoot is the sole access point, and the RelativeLayout it returns is exactly the view handed
 * to bind.
 */
package it.mivotor.mivotor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import it.mivotor.mivotor.R;

public final class MeteoWidgetLargeDarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MeteoWidgetLargeDarkBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoWidgetLargeDarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeteoWidgetLargeDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.meteo_widget_large_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoWidgetLargeDarkBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout fails here with ClassCastException.
    return new MeteoWidgetLargeDarkBinding((RelativeLayout) rootView);
  }
}
