/*
 * Wraps the recipe layout in typed final fields: the LinearLayout root, a LinearLayout category
 * container and the recipe RecyclerView. Callers either inflate the layout or bind an existing
 * view. bind checks the two children in order and throws a NullPointerException naming the first
 * missing ID, so a returned binding is always fully populated.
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
 * Holds the views of R.layout.fragment_alrono_recipe, whose root must be a LinearLayout.
 */
public final class FragmentAlronoRecipeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoryContainer;

  /**
   * Bound from R.id.rv_recipes, which is searched for below this root only.
   */
  @NonNull
  public final RecyclerView recipeList;

  public FragmentAlronoRecipeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoryContainer, @NonNull RecyclerView recipeList) {
    this.rootView = rootView;
    this.categoryContainer = categoryContainer;
    this.recipeList = recipeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlronoRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlronoRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alrono_recipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlronoRecipeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.category_container;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

      // Reached only when category_container was found. If rv_recipes is absent, id now names it
      // for the error below.
      id = R.id.rv_recipes;
      RecyclerView recipeList = ViewBindings.findChildViewById(rootView, id);
      if (recipeList == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise the cast throws ClassCastException.
      return new FragmentAlronoRecipeBinding((LinearLayout) rootView, categoryContainer, recipeList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
