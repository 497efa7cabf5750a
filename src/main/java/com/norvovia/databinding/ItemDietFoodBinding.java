/*
 * Wraps one food cell of R.layout.item_diet_food. inflate inflates without attaching, adds the
 * view to the parent only on request, and passes the root to bind. bind checks the three children
 * in a fixed order and builds the binding only when all are found; otherwise it throws naming the
 * first missing ID.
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

/**
 * Holds the views of one food cell built from R.layout.item_diet_food. All three children are
 * required, and the root must be a LinearLayout.
 */
public final class ItemDietFoodBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvFoodCalories;

  @NonNull
  public final TextView tvFoodName;

  @NonNull
  public final TextView tvFoodNutrients;

  public ItemDietFoodBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFoodCalories,
      @NonNull TextView tvFoodName, @NonNull TextView tvFoodNutrients) {
    this.rootView = rootView;
    this.tvFoodCalories = tvFoodCalories;
    this.tvFoodName = tvFoodName;
    this.tvFoodNutrients = tvFoodNutrients;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDietFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides LayoutParams even though the view is not attached here.
    View root = inflater.inflate(R.layout.item_diet_food, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietFoodBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each break jumps past the return to the throw below, with id still holding the last ID
    // tried. If tv_food_name is missing, id is R.id.tv_food_name at the break, so the message
    // names it and tv_food_nutrients is never looked up.
    missingId: {
      id = R.id.tv_food_calories;
      // findChildViewById searches only the root's children, not the root itself, and returns null
      // when the root is not a ViewGroup, so such a root is reported as missing tv_food_calories.
      TextView tvFoodCalories = ViewBindings.findChildViewById(rootView, id);
      if (tvFoodCalories == null) {
        break missingId;
      }

      id = R.id.tv_food_name;
      TextView tvFoodName = ViewBindings.findChildViewById(rootView, id);
      if (tvFoodName == null) {
        break missingId;
      }

      id = R.id.tv_food_nutrients;
      TextView tvFoodNutrients = ViewBindings.findChildViewById(rootView, id);
      if (tvFoodNutrients == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a root of the wrong class
      // fails here with ClassCastException.
      return new ItemDietFoodBinding((LinearLayout) rootView, tvFoodCalories, tvFoodName,
          tvFoodNutrients);
    }
    // getResourceName gives the full package:type/entry form, which the message uses to identify
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
