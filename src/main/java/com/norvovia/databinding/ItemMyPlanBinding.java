/*
 * Binds the item_my_plan layout: a LinearLayout root, a ProgressBar and seven TextViews, two of
 * them under btn_quit and btn_view_detail. Both inflate overloads hand the inflated root to bind.
 * bind resolves the eight children in a fixed order and throws a NullPointerException naming the
 * first absent ID, so every field of a returned binding is non-null. The binding only stores
 * references, and setting text or progress is left to its callers.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvovia.R;

public final class ItemMyPlanBinding implements ViewBinding {
  /**
   * The same object that getRoot returns. The cast in bind makes a root that is not a LinearLayout
   * throw ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnQuit;

  @NonNull
  public final TextView btnViewDetail;

  /**
   * The only child that is not a TextView. It is bound from R.id.progress_bar and is separate from
   * the tvProgress text.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCalories;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanType;

  @NonNull
  public final TextView tvProgress;

  public ItemMyPlanBinding(@NonNull LinearLayout rootView, @NonNull TextView btnQuit,
      @NonNull TextView btnViewDetail, @NonNull ProgressBar progressBar,
      @NonNull TextView tvCalories, @NonNull TextView tvDuration, @NonNull TextView tvPlanName,
      @NonNull TextView tvPlanType, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.btnQuit = btnQuit;
    this.btnViewDetail = btnViewDetail;
    this.progressBar = progressBar;
    this.tvCalories = tvCalories;
    this.tvDuration = tvDuration;
    this.tvPlanName = tvPlanName;
    this.tvPlanType = tvPlanType;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyPlanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes yield no layout params and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false. addView runs only when attachToParent is true, and then it
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_my_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyPlanBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // IDs are checked alphabetically from btn_quit to tv_progress. id is set before each lookup,
      // so a break leaves the failing one.
      id = R.id.btn_quit;
      TextView btnQuit = ViewBindings.findChildViewById(rootView, id);
      if (btnQuit == null) {
        break missingId;
      }

      id = R.id.btn_view_detail;
      TextView btnViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDetail == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_calories;
      TextView tvCalories = ViewBindings.findChildViewById(rootView, id);
      if (tvCalories == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // These two IDs are shared with item_light_meal_plan. Lookups stay inside this root, so each
      // binding gets its own views.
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

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      return new ItemMyPlanBinding((LinearLayout) rootView, btnQuit, btnViewDetail, progressBar,
          tvCalories, tvDuration, tvPlanName, tvPlanType, tvProgress);
    }
    // If only tv_progress is absent, seven lookups pass and the eighth breaks, so the message ends
    // with :id/tv_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
