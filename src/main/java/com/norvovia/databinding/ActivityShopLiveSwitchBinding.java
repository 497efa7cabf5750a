/*
 * Binds R.layout.activity_shop_live_switch: a back TextView, the ivEmpty TextView, a
 * PageRefreshLayout with its ClassicsHeader, and a RecyclerView. Instances come from inflate or
 * bind, since the constructor is private. Both inflate methods end in bind, which casts the root
 * to LinearLayout and fills the fields from findViewById lookups.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drake.brv.PageRefreshLayout;
import com.norvovia.R;
import com.scwang.smart.refresh.header.ClassicsHeader;

/** Holds the views of R.layout.activity_shop_live_switch. */
public final class ActivityShopLiveSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView ivEmpty;

  @NonNull
  public final ClassicsHeader refreshHeader;

  @NonNull
  public final PageRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rv;

  /**
   * Private, so fields are set only from the values bind collects.
   */
  private ActivityShopLiveSwitchBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView ivEmpty, @NonNull ClassicsHeader refreshHeader,
      @NonNull PageRefreshLayout refreshLayout, @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.ivEmpty = ivEmpty;
    this.refreshHeader = refreshHeader;
    this.refreshLayout = refreshLayout;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShopLiveSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShopLiveSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply LayoutParams without
    // attaching; addView is called on parent directly, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_shop_live_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShopLiveSwitchBinding bind(@NonNull View rootView) {
    // The root is the only value cast here; each child comes straight from findViewById in the
    // order the constructor lists them.
    return new ActivityShopLiveSwitchBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.btnBack), rootView.findViewById(R.id.ivEmpty),
        rootView.findViewById(R.id.refreshHeader), rootView.findViewById(R.id.refreshLayout),
        rootView.findViewById(R.id.rv));
  }
}
