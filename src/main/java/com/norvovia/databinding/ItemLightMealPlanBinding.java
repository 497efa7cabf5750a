/*
 * Holds typed references to the views of the item_light_meal_plan layout: a LinearLayout root and
 * seven TextViews, one of them under btn_join. inflate produces the row and hands it to bind. bind
 * resolves the seven children in order and throws a NullPointerException naming the first absent
 * ID, so a constructed binding never holds null. Passing a parent with attachToParent false gives
 * the root layout params from that parent and leaves attachment to the caller.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

public final class ItemLightMealPlanBinding implements ViewBinding {
  /**
   * The same object that getRoot returns. bind requires the root to be a LinearLayout, or the cast
   * throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as TextView even though its ID is btn_join, so any TextView subclass in the layout fits.
   */
  @NonNull
  public final TextView btnJoin;

  @NonNull
  public final TextView tvJoinCount;

  @NonNull
  public final TextView tvPlanCalories;

  @NonNull
  public final TextView tvPlanDescription;

  @NonNull
  public final TextView tvPlanDuration;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanType;

  public ItemLightMealPlanBinding(@NonNull LinearLayout rootView, @NonNull TextView btnJoin,
      @NonNull TextView tvJoinCount, @NonNull TextView tvPlanCalories,
      @NonNull TextView tvPlanDescription, @NonNull TextView tvPlanDuration,
      @NonNull TextView tvPlanName, @NonNull TextView tvPlanType) {
    this.rootView = rootView;
    this.btnJoin = btnJoin;
    this.tvJoinCount = tvJoinCount;
    this.tvPlanCalories = tvPlanCalories;
    this.tvPlanDescription = tvPlanDescription;
    this.tvPlanDuration = tvPlanDuration;
    this.tvPlanName = tvPlanName;
    this.tvPlanType = tvPlanType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLightMealPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLightMealPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. addView below does so only when asked, and with attachToParent
    // true a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_light_meal_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLightMealPlanBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups follow alphabetical ID order, from btn_join to tv_plan_type. Each one stores its
      // ID in id first, so a break reports that ID.
      id = R.id.btn_join;
      TextView btnJoin = ViewBindings.findChildViewById(rootView, id);
      if (btnJoin == null) {
        break missingId;
      }

      id = R.id.tv_join_count;
      TextView tvJoinCount = ViewBindings.findChildViewById(rootView, id);
      if (tvJoinCount == null) {
        break missingId;
      }

      id = R.id.tv_plan_calories;
      TextView tvPlanCalories = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanCalories == null) {
        break missingId;
      }

      id = R.id.tv_plan_description;
      TextView tvPlanDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDescription == null) {
        break missingId;
      }

      id = R.id.tv_plan_duration;
      TextView tvPlanDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDuration == null) {
        break missingId;
      }

      // item_my_plan uses tv_plan_name and tv_plan_type too. Each binding searches only below its
      // own root, so the IDs don't collide.
      id = R.id.tv_plan_name;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tv_plan_type;
      TextView tvPlanType = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanType == null) {
        break missingId;
      }

      return new ItemLightMealPlanBinding((LinearLayout) rootView, btnJoin, tvJoinCount,
          tvPlanCalories, tvPlanDescription, tvPlanDuration, tvPlanName, tvPlanType);
    }
    // A row lacking tv_plan_duration passes the first four lookups and fails on the fifth, so the
    // message names tv_plan_duration.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
