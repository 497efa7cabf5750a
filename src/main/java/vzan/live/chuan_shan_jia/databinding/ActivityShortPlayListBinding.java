/*
 * Holds the list layout's views: the title, the list and the empty text, each found by id once at
 * construction. inflate builds the layout without attaching it and adds the root to the parent
 * only when asked; bind wraps an already inflated root, which must be a LinearLayout.
 */
package vzan.live.chuan_shan_jia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import vzan.live.chuan_shan_jia.R;

/** The views of R.layout.activity_short_play_list. */
public final class ActivityShortPlayListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvEmpty;

  private ActivityShortPlayListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.tvTitle = rootView.findViewById(R.id.tvTitle);
    this.rvList = rootView.findViewById(R.id.rvList);
    this.tvEmpty = rootView.findViewById(R.id.tvEmpty);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortPlayListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortPlayListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached still uses the parent for layout params; the add happens on the next
    // line if asked.
    View root = inflater.inflate(R.layout.activity_short_play_list, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static ActivityShortPlayListBinding bind(@NonNull View rootView) {
    // The cast throws if the layout root is not a LinearLayout.
    return new ActivityShortPlayListBinding((LinearLayout) rootView);
  }
}
