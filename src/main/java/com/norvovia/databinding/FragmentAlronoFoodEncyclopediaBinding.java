/*
 * Gives typed access to the food encyclopedia layout: a LinearLayout root, a LinearLayout category
 * container and a RecyclerView food list. The inflate overloads produce the root view and hand it
 * to bind. bind throws a NullPointerException naming the first absent ID, so a constructed binding
 * always holds non-null views.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

/**
 * Holds the views of R.layout.fragment_alrono_food_encyclopedia, whose root must be a LinearLayout.
 */
public final class FragmentAlronoFoodEncyclopediaBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoryContainer;

  /**
   * Bound from R.id.rv_foods, so the field name differs from the ID.
   */
  @NonNull
  public final RecyclerView foodList;

  public FragmentAlronoFoodEncyclopediaBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoryContainer, @NonNull RecyclerView foodList) {
    this.rootView = rootView;
    this.categoryContainer = categoryContainer;
    this.foodList = foodList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlronoFoodEncyclopediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlronoFoodEncyclopediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and lets the flag decide on addView. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_alrono_food_encyclopedia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlronoFoodEncyclopediaBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // category_container is checked before rv_foods, so when both are absent the error names
      // category_container.
      id = R.id.category_container;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

      id = R.id.rv_foods;
      RecyclerView foodList = ViewBindings.findChildViewById(rootView, id);
      if (foodList == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout. A different root type throws
      // ClassCastException rather than the missing-view error.
      return new FragmentAlronoFoodEncyclopediaBinding((LinearLayout) rootView, categoryContainer,
          foodList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
