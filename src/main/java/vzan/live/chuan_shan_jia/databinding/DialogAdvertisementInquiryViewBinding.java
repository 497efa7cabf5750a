/*
 * Wraps an inflated dialog layout whose root is a LinearLayout and exposes four of its children as
 * fields: a close button, a confirm button and two text views. Both inflate overloads end in bind.
 * bind casts the root, and the private constructor then looks up each child by its id once. The
 * one-argument inflate passes no parent, so the root comes back unattached.
 */
package vzan.live.chuan_shan_jia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import vzan.live.chuan_shan_jia.R;

/** The views of R.layout.dialog_advertisement_inquiry_view. */
public final class DialogAdvertisementInquiryViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView tvUnlockEpisodes;

  @NonNull
  public final TextView tvPoints;

  private DialogAdvertisementInquiryViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.btnClose = rootView.findViewById(R.id.btnClose);
    this.btnConfirm = rootView.findViewById(R.id.btnConfirm);
    this.tvUnlockEpisodes = rootView.findViewById(R.id.tvUnlockEpisodes);
    this.tvPoints = rootView.findViewById(R.id.tvPoints);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdvertisementInquiryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdvertisementInquiryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. A given parent supplies layout parameters, and the
    // view is added to it by hand on the next line only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_advertisement_inquiry_view, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static DialogAdvertisementInquiryViewBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new DialogAdvertisementInquiryViewBinding((LinearLayout) rootView);
  }
}
