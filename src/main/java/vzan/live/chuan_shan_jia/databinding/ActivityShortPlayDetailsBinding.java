/*
 * Holds the views of the detail activity's layout, found once by id at construction. inflate
 * builds the layout without attaching it and adds the root to the parent only when asked; bind
 * wraps an already inflated root, which must be a FrameLayout.
 */
package vzan.live.chuan_shan_jia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import vzan.live.chuan_shan_jia.R;

/** The views of R.layout.activity_short_play_details. */
public final class ActivityShortPlayDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityShortPlayDetailsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortPlayDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortPlayDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached still uses the parent for layout params; the add happens on the next
    // line if asked.
    View root = inflater.inflate(R.layout.activity_short_play_details, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static ActivityShortPlayDetailsBinding bind(@NonNull View rootView) {
    return new ActivityShortPlayDetailsBinding((FrameLayout) rootView);
  }
}
