/*
 * Binds R.layout.meteo_widget_base1 with the same members and lookup order as
 * MeteoWidgetBaseBinding: description, icon, place and today text views, the root reused as
 * widgetLayout, and a nested WidgetTempBinding. inflate produces the views and calls bind. bind
 * resolves each child by id and either returns a complete binding or throws for the first one
 * absent. Because the private constructor is called only from bind, no instance ever has a null
 * field.
 */
package it.mivotor.mivotor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.mivotor.mivotor.R;

public final class MeteoWidgetBase1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView meteoDescription;

  @NonNull
  public final ImageView meteoIcon;

  @NonNull
  public final TextView place;

  @NonNull
  public final TextView today;

  @NonNull
  public final RelativeLayout widgetLayout;

  /**
   * Points at the nested binding, whose getRoot is the widget_temp view found inside this layout.
   */
  @NonNull
  public final WidgetTempBinding widgetTemp;

  private MeteoWidgetBase1Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView meteoDescription, @NonNull ImageView meteoIcon, @NonNull TextView place,
      @NonNull TextView today, @NonNull RelativeLayout widgetLayout,
      @NonNull WidgetTempBinding widgetTemp) {
    this.rootView = rootView;
    this.meteoDescription = meteoDescription;
    this.meteoIcon = meteoIcon;
    this.place = place;
    this.today = today;
    this.widgetLayout = widgetLayout;
    this.widgetTemp = widgetTemp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoWidgetBase1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeteoWidgetBase1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.meteo_widget_base1, parent, false);
    // Attachment is done here, not by the inflater; attachToParent true requires a non-null parent
    // or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoWidgetBase1Binding bind(@NonNull View rootView) {
    // Declared without a value; every path into the labelled block assigns it before any break,
    // which satisfies definite assignment for the code after the block.
    int id;
    missingId: {
      id = R.id.meteo_description;
      TextView meteoDescription = ViewBindings.findChildViewById(rootView, id);
      if (meteoDescription == null) {
        break missingId;
      }

      id = R.id.meteo_icon;
      ImageView meteoIcon = ViewBindings.findChildViewById(rootView, id);
      if (meteoIcon == null) {
        break missingId;
      }

      id = R.id.place;
      TextView place = ViewBindings.findChildViewById(rootView, id);
      if (place == null) {
        break missingId;
      }

      id = R.id.today;
      TextView today = ViewBindings.findChildViewById(rootView, id);
      if (today == null) {
        break missingId;
      }

      // This is the root itself, not a looked-up child; the cast throws ClassCastException if the
      // layout's root is not a RelativeLayout.
      RelativeLayout widgetLayout = (RelativeLayout) rootView;

      id = R.id.widget_temp;
      View widgetTemp = ViewBindings.findChildViewById(rootView, id);
      if (widgetTemp == null) {
        break missingId;
      }
      // This call can throw too, naming a child missing from widget_temp, even when every view
      // checked above exists.
      WidgetTempBinding binding_widgetTemp = WidgetTempBinding.bind(widgetTemp);

      return new MeteoWidgetBase1Binding((RelativeLayout) rootView, meteoDescription, meteoIcon,
          place, today, widgetLayout, binding_widgetTemp);
    }
    // Reached only through a break. The message reads like "Missing required view with ID:
    // it.mivotor.mivotor:id/today".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
