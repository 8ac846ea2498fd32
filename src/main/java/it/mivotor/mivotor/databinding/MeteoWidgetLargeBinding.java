/*
 * Gives typed access to the root of R.layout.meteo_widget_large, a RelativeLayout, and to nothing
 * inside it. inflate creates the tree, optionally adds it to parent, then passes it to bind, which
 * constructs the wrapper.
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

public final class MeteoWidgetLargeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MeteoWidgetLargeBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoWidgetLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeteoWidgetLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, parent is used only for the root's layout params; the explicit addView that
    // follows does the attaching, so a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.meteo_widget_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoWidgetLargeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MeteoWidgetLargeBinding((RelativeLayout) rootView);
  }
}
