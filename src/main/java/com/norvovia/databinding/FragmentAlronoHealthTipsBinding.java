/*
 * Binds the health tips layout into final fields that hold its LinearLayout root, its category
 * container and its tip RecyclerView. inflate builds the view tree and passes it to bind. bind
 * resolves both children in a fixed order and throws on the first absent one, so callers get
 * either a complete binding or an exception.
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
 * Holds the views of R.layout.fragment_alrono_health_tips. It uses the same category_container ID
 * as the food and recipe layouts, but binds rv_tips.
 */
public final class FragmentAlronoHealthTipsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoryContainer;

  /**
   * Bound from R.id.rv_tips. Lookups are confined to this root, so the category_container ID
   * shared with other layouts resolves to this layout's own view.
   */
  @NonNull
  public final RecyclerView tipList;

  public FragmentAlronoHealthTipsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoryContainer, @NonNull RecyclerView tipList) {
    this.rootView = rootView;
    this.categoryContainer = categoryContainer;
    this.tipList = tipList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlronoHealthTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the root gets no layout params from a container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlronoHealthTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alrono_health_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlronoHealthTipsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The ID is stored in id before each lookup. After a break, the code below reads it to name
      // the view that was missing.
      id = R.id.category_container;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

      id = R.id.rv_tips;
      RecyclerView tipList = ViewBindings.findChildViewById(rootView, id);
      if (tipList == null) {
        break missingId;
      }

      return new FragmentAlronoHealthTipsBinding((LinearLayout) rootView, categoryContainer,
          tipList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
