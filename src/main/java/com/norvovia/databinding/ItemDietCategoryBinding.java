/*
 * Wraps R.layout.item_diet_category, whose only view is its TextView root. Both inflate methods
 * end in bind, which rejects a null root and casts the view to TextView.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvovia.R;

/**
 * Holds the one view of R.layout.item_diet_category: the root itself, which must be a TextView.
 */
public final class ItemDietCategoryBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  /**
   * Public, so callers can wrap an existing TextView without going through bind.
   */
  public ItemDietCategoryBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDietCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_diet_category, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, as addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietCategoryBinding bind(@NonNull View rootView) {
    // Covers Java callers that ignore @NonNull: a null root throws with the message "rootView"
    // before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other class throws ClassCastException here.
    return new ItemDietCategoryBinding((TextView) rootView);
  }
}
