/*
 * Binds R.layout.meteo_widget, exposing only its RelativeLayout root. The one-argument inflate
 * forwards with no parent. The three-argument form inflates and optionally attaches. Both finish
 * in bind, which wraps whatever view it is given.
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

public final class MeteoWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MeteoWidgetBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeteoWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the root; when attachToParent is true, addView below does
    // it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.meteo_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoWidgetBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MeteoWidgetBinding((RelativeLayout) rootView);
  }
}
