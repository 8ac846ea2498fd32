/*
 * Binds R.layout.widget_temp: a LinearLayout root with five TextViews found by id, with the root
 * itself also exposed as tempContainerLarge. Besides inflate, MeteoWidgetBaseBinding.bind and
 * MeteoWidgetBase1Binding.bind build this binding by passing their widget_temp view to bind. bind
 * resolves max_temp, min_temp, textView4, textView5 and textView7 in that order and throws a
 * NullPointerException naming the first one not found.
 */
package it.mivotor.mivotor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.mivotor.mivotor.R;

public final class WidgetTempBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView maxTemp;

  @NonNull
  public final TextView minTemp;

  /**
   * Refers to the root LinearLayout, the same object getRoot returns, not to a child view.
   */
  @NonNull
  public final LinearLayout tempContainerLarge;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView7;

  private WidgetTempBinding(@NonNull LinearLayout rootView, @NonNull TextView maxTemp,
      @NonNull TextView minTemp, @NonNull LinearLayout tempContainerLarge,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView7) {
    this.rootView = rootView;
    this.maxTemp = maxTemp;
    this.minTemp = minTemp;
    this.tempContainerLarge = tempContainerLarge;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTempBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When this layout is inflated on its own rather than reached through a parent binding,
    // attachment is left to addView below, which needs a non-null parent if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.widget_temp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTempBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so the error after the block reports the view that was absent,
    // for example R.id.textView5 when only that view is missing.
    int id;
    missingId: {
      id = R.id.max_temp;
      TextView maxTemp = ViewBindings.findChildViewById(rootView, id);
      if (maxTemp == null) {
        break missingId;
      }

      id = R.id.min_temp;
      TextView minTemp = ViewBindings.findChildViewById(rootView, id);
      if (minTemp == null) {
        break missingId;
      }

      // This is a cast, not a lookup: when this binding comes from a parent binding, the
      // widget_temp view must itself be a LinearLayout, or this throws ClassCastException.
      LinearLayout tempContainerLarge = (LinearLayout) rootView;

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      return new WidgetTempBinding((LinearLayout) rootView, maxTemp, minTemp, tempContainerLarge,
          textView4, textView5, textView7);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
