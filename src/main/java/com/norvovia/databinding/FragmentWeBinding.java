/*
 * Gives typed access to eleven child views of the fragment_we layout plus its LinearLayout root.
 * The children are four ImageViews, an AnsenTextView, two LinearLayouts, a SmartRefreshLayout, a
 * RelativeLayout, a MarqueeTextView and a TextView. Both inflate overloads end in bind, which
 * looks up every child in a fixed order and throws a NullPointerException naming the first one
 * absent. A returned binding therefore never has a null field, and the class only holds the
 * references without adding behavior to the views.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ansen.shape.AnsenTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vellevik.lib_base.widget.MarqueeTextView;
import com.norvovia.R;

public final class FragmentWeBinding implements ViewBinding {
  /**
   * The same object that getRoot returns. bind casts the passed root to LinearLayout, so a
   * different root type throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnFinish;

  /**
   * Declared as AnsenTextView, so the view under btn_qrcode must be that type or a subclass. A
   * different type fails with ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final AnsenTextView btnQrcode;

  @NonNull
  public final ImageView btnSet;

  @NonNull
  public final ImageView btnSetting;

  /**
   * Bound from R.id.ll, so the field name differs from the ID.
   */
  @NonNull
  public final LinearLayout innerLayout;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * A MarqueeTextView bound from R.id.tv_title, unlike urlText, which is a plain TextView.
   */
  @NonNull
  public final MarqueeTextView titleText;

  @NonNull
  public final TextView urlText;

  public FragmentWeBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnFinish, @NonNull AnsenTextView btnQrcode, @NonNull ImageView btnSet,
      @NonNull ImageView btnSetting, @NonNull LinearLayout innerLayout,
      @NonNull LinearLayout titleLayout, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull RelativeLayout topLayout, @NonNull MarqueeTextView titleText,
      @NonNull TextView urlText) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFinish = btnFinish;
    this.btnQrcode = btnQrcode;
    this.btnSet = btnSet;
    this.btnSetting = btnSetting;
    this.innerLayout = innerLayout;
    this.titleLayout = titleLayout;
    this.refreshLayout = refreshLayout;
    this.topLayout = topLayout;
    this.titleText = titleText;
    this.urlText = urlText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only lends layout params. addView runs
    // afterwards when attachToParent is true, and then it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_we, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in declaration order from btn_back to tv_url. Each one sets id first, so a
      // break leaves the failing ID for the error.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_finish;
      ImageView btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_qrcode;
      AnsenTextView btnQrcode = ViewBindings.findChildViewById(rootView, id);
      if (btnQrcode == null) {
        break missingId;
      }

      id = R.id.btn_set;
      ImageView btnSet = ViewBindings.findChildViewById(rootView, id);
      if (btnSet == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      ImageView btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      MarqueeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView urlText = ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      // All eleven lookups succeeded at this point. The constructor takes the views in the same
      // order as the fields.
      return new FragmentWeBinding((LinearLayout) rootView, btnBack, btnFinish, btnQrcode, btnSet,
          btnSetting, innerLayout, titleLayout, refreshLayout, topLayout, titleText, urlText);
    }
    // If only tv_url is absent, all ten earlier lookups pass and the message ends with the
    // resource name for :id/tv_url.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
