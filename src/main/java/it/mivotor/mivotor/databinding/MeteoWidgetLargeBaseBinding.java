/*
 * Binds R.layout.meteo_widget_large_base and exposes nineteen views: eighteen children found by id
 * and the RelativeLayout root repeated as widgetLayout. inflate builds the tree and defers to
 * bind, which checks the ids one by one in field order and constructs the binding only when all
 * eighteen exist. There is no nested binding object: tempContainerLarge and upcomingDays are plain
 * LinearLayout references into this layout. A failed lookup ends in a NullPointerException naming
 * that id, and no partial binding is returned.
 */
package it.mivotor.mivotor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.mivotor.mivotor.R;

public final class MeteoWidgetLargeBaseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  /**
   * day1 to day5 are ImageViews and dayText1 to dayText5 are TextViews. bind looks up all five
   * icons before any of the texts, so when both an icon and a text are missing, the icon's id is
   * the one reported.
   */
  @NonNull
  public final ImageView day1;

  @NonNull
  public final ImageView day2;

  @NonNull
  public final ImageView day3;

  @NonNull
  public final ImageView day4;

  @NonNull
  public final ImageView day5;

  @NonNull
  public final TextView dayText1;

  @NonNull
  public final TextView dayText2;

  @NonNull
  public final TextView dayText3;

  @NonNull
  public final TextView dayText4;

  @NonNull
  public final TextView dayText5;

  /**
   * Resolved after the five day texts and before meteoDescription, following the order the fields
   * are declared in.
   */
  @NonNull
  public final ImageView graph;

  @NonNull
  public final TextView meteoDescription;

  @NonNull
  public final ImageView meteoIcon;

  @NonNull
  public final TextView place;

  /**
   * Same field name as WidgetTempBinding.tempContainerLarge, but here it is a child located by
   * R.id.temp_container_large, not the binding's root.
   */
  @NonNull
  public final LinearLayout tempContainerLarge;

  @NonNull
  public final TextView today;

  @NonNull
  public final LinearLayout upcomingDays;

  /**
   * Assigned from the root in bind, so it is the same object as getRoot().
   */
  @NonNull
  public final RelativeLayout widgetLayout;

  /**
   * Private; the only caller is bind, after each argument has passed its null check.
   */
  private MeteoWidgetLargeBaseBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull ImageView day1, @NonNull ImageView day2, @NonNull ImageView day3,
      @NonNull ImageView day4, @NonNull ImageView day5, @NonNull TextView dayText1,
      @NonNull TextView dayText2, @NonNull TextView dayText3, @NonNull TextView dayText4,
      @NonNull TextView dayText5, @NonNull ImageView graph, @NonNull TextView meteoDescription,
      @NonNull ImageView meteoIcon, @NonNull TextView place,
      @NonNull LinearLayout tempContainerLarge, @NonNull TextView today,
      @NonNull LinearLayout upcomingDays, @NonNull RelativeLayout widgetLayout) {
    this.rootView = rootView;
    this.date = date;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.dayText1 = dayText1;
    this.dayText2 = dayText2;
    this.dayText3 = dayText3;
    this.dayText4 = dayText4;
    this.dayText5 = dayText5;
    this.graph = graph;
    this.meteoDescription = meteoDescription;
    this.meteoIcon = meteoIcon;
    this.place = place;
    this.tempContainerLarge = tempContainerLarge;
    this.today = today;
    this.upcomingDays = upcomingDays;
    this.widgetLayout = widgetLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoWidgetLargeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false, so the view is returned detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeteoWidgetLargeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the following addView attaches only on request, and a null
    // parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.meteo_widget_large_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoWidgetLargeBaseBinding bind(@NonNull View rootView) {
    // Tracks the id being searched, which is what lets the error name the exact view. For example,
    // a layout lacking only graph fails after the eleven earlier lookups succeed, with id still
    // equal to R.id.graph.
    int id;
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.day1;
      ImageView day1 = ViewBindings.findChildViewById(rootView, id);
      if (day1 == null) {
        break missingId;
      }

      id = R.id.day2;
      ImageView day2 = ViewBindings.findChildViewById(rootView, id);
      if (day2 == null) {
        break missingId;
      }

      id = R.id.day3;
      ImageView day3 = ViewBindings.findChildViewById(rootView, id);
      if (day3 == null) {
        break missingId;
      }

      id = R.id.day4;
      ImageView day4 = ViewBindings.findChildViewById(rootView, id);
      if (day4 == null) {
        break missingId;
      }

      id = R.id.day5;
      ImageView day5 = ViewBindings.findChildViewById(rootView, id);
      if (day5 == null) {
        break missingId;
      }

      id = R.id.dayText1;
      TextView dayText1 = ViewBindings.findChildViewById(rootView, id);
      if (dayText1 == null) {
        break missingId;
      }

      id = R.id.dayText2;
      TextView dayText2 = ViewBindings.findChildViewById(rootView, id);
      if (dayText2 == null) {
        break missingId;
      }

      id = R.id.dayText3;
      TextView dayText3 = ViewBindings.findChildViewById(rootView, id);
      if (dayText3 == null) {
        break missingId;
      }

      id = R.id.dayText4;
      TextView dayText4 = ViewBindings.findChildViewById(rootView, id);
      if (dayText4 == null) {
        break missingId;
      }

      id = R.id.dayText5;
      TextView dayText5 = ViewBindings.findChildViewById(rootView, id);
      if (dayText5 == null) {
        break missingId;
      }

      id = R.id.graph;
      ImageView graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      // The current-conditions views are looked up after the forecast day views and graph;
      // changing this order changes which id is reported when several views are missing.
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

      id = R.id.temp_container_large;
      LinearLayout tempContainerLarge = ViewBindings.findChildViewById(rootView, id);
      if (tempContainerLarge == null) {
        break missingId;
      }

      id = R.id.today;
      TextView today = ViewBindings.findChildViewById(rootView, id);
      if (today == null) {
        break missingId;
      }

      // This is the last child lookup; if it succeeds, every required view has been found.
      id = R.id.upcomingDays;
      LinearLayout upcomingDays = ViewBindings.findChildViewById(rootView, id);
      if (upcomingDays == null) {
        break missingId;
      }

      // The root needs no lookup and no id change; it cannot be missing, only of the wrong type,
      // which would throw ClassCastException.
      RelativeLayout widgetLayout = (RelativeLayout) rootView;

      return new MeteoWidgetLargeBaseBinding((RelativeLayout) rootView, date, day1, day2, day3,
          day4, day5, dayText1, dayText2, dayText3, dayText4, dayText5, graph, meteoDescription,
          meteoIcon, place, tempContainerLarge, today, upcomingDays, widgetLayout);
    }
    // Only reached through a break. The resource name gives a readable message such as "Missing
    // required view with ID: it.mivotor.mivotor:id/graph".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
