/*
 * Binds the light meal layout and exposes its LinearLayout root and a single RecyclerView of plans
 * through final fields. inflate creates the view tree and passes it to bind, which needs no
 * labeled block because only one lookup can fail.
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
 * Holds the views of R.layout.fragment_alrono_light_meal. The only required child is the plan list.
 */
public final class FragmentAlronoLightMealBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView planList;

  public FragmentAlronoLightMealBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView planList) {
    this.rootView = rootView;
    this.planList = planList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlronoLightMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlronoLightMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Nothing is attached during inflation. A true attachToParent adds the root afterwards and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_alrono_light_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlronoLightMealBinding bind(@NonNull View rootView) {
    int id = R.id.rv_plans;
    RecyclerView planList = ViewBindings.findChildViewById(rootView, id);
    if (planList == null) {
      // For an absent rv_plans the message carries the full resource name, the package followed by
      // :id/rv_plans.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new FragmentAlronoLightMealBinding((LinearLayout) rootView, planList);
  }
}
