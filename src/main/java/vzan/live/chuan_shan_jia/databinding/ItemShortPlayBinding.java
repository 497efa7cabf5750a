/*
 * Wraps a list-row layout with a LinearLayout root and exposes its name and episode text views.
 * inflate creates the row unattached, adds it to the parent only when asked, and passes it to
 * bind. The constructor looks both text views up by id.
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

/** The views of R.layout.item_short_play. */
public final class ItemShortPlayBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvEpisode;

  private ItemShortPlayBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.tvName = rootView.findViewById(R.id.tvName);
    this.tvEpisode = rootView.findViewById(R.id.tvEpisode);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortPlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false keeps the parent's layout parameters without adding the
    // row.
    View root = inflater.inflate(R.layout.item_short_play, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static ItemShortPlayBinding bind(@NonNull View rootView) {
    // A root of any other view type fails here with ClassCastException.
    return new ItemShortPlayBinding((LinearLayout) rootView);
  }
}
