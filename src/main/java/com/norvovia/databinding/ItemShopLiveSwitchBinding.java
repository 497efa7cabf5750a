/*
 * Gives typed access to a room row's cover image, id text and name text. inflate builds the layout
 * unattached, optionally adds it to the parent, and hands the root to bind, which casts it and
 * looks up the three children by id.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvovia.R;

/** Holds the views of one room row, R.layout.item_shop_live_switch (root id itemRootView). */
public final class ItemShopLiveSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemRootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvName;

  private ItemShopLiveSwitchBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCover,
      @NonNull TextView tvId, @NonNull TextView tvName) {
    this.rootView = rootView;
    // The root view itself carries the itemRootView id, so both fields hold the same LinearLayout.
    this.itemRootView = rootView;
    this.ivCover = ivCover;
    this.tvId = tvId;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShopLiveSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the returned view is the row root; a true attachToParent then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_shop_live_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShopLiveSwitchBinding bind(@NonNull View rootView) {
    return new ItemShopLiveSwitchBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.ivCover), rootView.findViewById(R.id.tvId),
        rootView.findViewById(R.id.tvName));
  }
}
