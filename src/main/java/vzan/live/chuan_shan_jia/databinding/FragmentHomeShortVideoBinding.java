/*
 * Wraps the short-video home layout, whose root is a FrameLayout, and exposes its back buttons,
 * the aggregation, recommended and title rows with their icons, and the frame that hosts a child
 * fragment. Every path goes through bind. inflate creates the root unattached and adds it to the
 * parent itself only on request. The private constructor resolves each child by id once, so the
 * fields keep pointing at the views of that one inflation.
 */
package vzan.live.chuan_shan_jia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import vzan.live.chuan_shan_jia.R;

/** The views of R.layout.fragment_home_short_video. */
public final class FragmentHomeShortVideoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBackTop;

  @NonNull
  public final LinearLayout layoutAggregation;

  @NonNull
  public final LinearLayout layoutRecommended;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final ImageView ivAggregation;

  @NonNull
  public final ImageView ivRecommended;

  @NonNull
  public final FrameLayout fragmentContainer;

  private FragmentHomeShortVideoBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.ivBack = rootView.findViewById(R.id.ivBack);
    this.ivBackTop = rootView.findViewById(R.id.ivBackTop);
    this.layoutAggregation = rootView.findViewById(R.id.layoutAggregation);
    this.layoutRecommended = rootView.findViewById(R.id.layoutRecommended);
    this.layoutTitle = rootView.findViewById(R.id.layoutTitle);
    this.ivAggregation = rootView.findViewById(R.id.ivAggregation);
    this.ivRecommended = rootView.findViewById(R.id.ivRecommended);
    // The field name is camel case while the layout id keeps its underscore, fragment_container.
    this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeShortVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeShortVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on here, so the layout is always added by the following line,
    // never by the inflater.
    View root = inflater.inflate(R.layout.fragment_home_short_video, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static FragmentHomeShortVideoBinding bind(@NonNull View rootView) {
    // bind rejects, via ClassCastException, any root that is not a FrameLayout.
    return new FragmentHomeShortVideoBinding((FrameLayout) rootView);
  }
}
