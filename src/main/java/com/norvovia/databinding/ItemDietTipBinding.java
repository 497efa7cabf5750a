/*
 * Gives typed access to the four text views of a diet tip row. inflate builds the layout without
 * attaching it, adds it to the parent itself when asked, and passes the root to bind. bind finds
 * each child by id under that root, then either returns a binding holding them or throws, naming
 * the first id it could not find. Code that already has an inflated row can call bind directly.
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
 * Holds the views of one tip row built from R.layout.item_diet_tip. All four children are
 * required, and the root must be a LinearLayout.
 */
public final class ItemDietTipBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvTipCategory;

  @NonNull
  public final TextView tvTipReadTime;

  @NonNull
  public final TextView tvTipSummary;

  @NonNull
  public final TextView tvTipTitle;

  public ItemDietTipBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTipCategory,
      @NonNull TextView tvTipReadTime, @NonNull TextView tvTipSummary,
      @NonNull TextView tvTipTitle) {
    this.rootView = rootView;
    this.tvTipCategory = tvTipCategory;
    this.tvTipReadTime = tvTipReadTime;
    this.tvTipSummary = tvTipSummary;
    this.tvTipTitle = tvTipTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the row comes back unattached and its root layout params are not
   * applied against any parent.
   */
  @NonNull
  public static ItemDietTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false always returns the layout's own root rather than the parent,
    // which is what bind needs. Attaching is then done by hand, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_diet_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietTipBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block with id still holding the view that was missing,
    // so the code after the block can name it.
    missingId: {
      id = R.id.tv_tip_category;
      TextView tvTipCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvTipCategory == null) {
        break missingId;
      }

      id = R.id.tv_tip_read_time;
      TextView tvTipReadTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTipReadTime == null) {
        break missingId;
      }

      id = R.id.tv_tip_summary;
      TextView tvTipSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvTipSummary == null) {
        break missingId;
      }

      id = R.id.tv_tip_title;
      TextView tvTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTipTitle == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a view whose root is not a LinearLayout
      // throws ClassCastException.
      return new ItemDietTipBinding((LinearLayout) rootView, tvTipCategory, tvTipReadTime,
          tvTipSummary, tvTipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
