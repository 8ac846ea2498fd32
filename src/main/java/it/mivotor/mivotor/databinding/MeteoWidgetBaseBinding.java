/*
 * Binds R.layout.meteo_widget_base: four child views found by id, the RelativeLayout root exposed
 * again as widgetLayout, and a nested WidgetTempBinding for the widget_temp view. inflate creates
 * the tree and calls bind. bind looks the children up in a fixed order and builds the binding only
 * if every one is present; otherwise it throws a NullPointerException naming the first missing id.
 * getRoot and widgetLayout refer to the same object.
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

public final class MeteoWidgetBaseBinding implements ViewBinding {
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

  /**
   * Not a child: bind assigns the root view itself, so this is always the object getRoot returns.
   */
  @NonNull
  public final RelativeLayout widgetLayout;

  /**
   * Built by WidgetTempBinding.bind on the view with id widget_temp, so its own required children
   * are checked there.
   */
  @NonNull
  public final WidgetTempBinding widgetTemp;

  private MeteoWidgetBaseBinding(@NonNull RelativeLayout rootView,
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
  public static MeteoWidgetBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeteoWidgetBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.meteo_widget_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoWidgetBaseBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; each step assigns it before searching, so after a
    // break it names the view that was missing.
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

      RelativeLayout widgetLayout = (RelativeLayout) rootView;

      id = R.id.widget_temp;
      // Found as a plain View and handed to WidgetTempBinding.bind; a missing child inside it
      // surfaces as that class's exception, not this method's.
      View widgetTemp = ViewBindings.findChildViewById(rootView, id);
      if (widgetTemp == null) {
        break missingId;
      }
      WidgetTempBinding binding_widgetTemp = WidgetTempBinding.bind(widgetTemp);

      return new MeteoWidgetBaseBinding((RelativeLayout) rootView, meteoDescription, meteoIcon,
          place, today, widgetLayout, binding_widgetTemp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
