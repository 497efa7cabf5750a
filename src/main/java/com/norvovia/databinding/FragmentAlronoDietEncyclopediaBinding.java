/*
 * Wraps the inflated diet encyclopedia layout so callers reach its root, a FrameLayout child and a
 * TabLayout through typed final fields instead of repeated lookups. Both inflate overloads end in
 * bind, which resolves every child once and either returns a filled binding or throws, so a
 * returned instance never has a null field.
 */
package com.norvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.norvovia.R;

/**
 * Holds the views of R.layout.fragment_alrono_diet_encyclopedia. bind requires the root to be a
 * LinearLayout.
 */
public final class FragmentAlronoDietEncyclopediaBinding implements ViewBinding {
  /**
   * The same object that getRoot returns. bind casts the given root to LinearLayout, so any other
   * root type throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TabLayout tabLayout;

  public FragmentAlronoDietEncyclopediaBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlronoDietEncyclopediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlronoDietEncyclopediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, and parent only supplies layout params here. addView
    // below runs only when asked, and then it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_alrono_diet_encyclopedia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlronoDietEncyclopediaBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new FragmentAlronoDietEncyclopediaBinding((LinearLayout) rootView, fragmentContainer,
          tabLayout);
    }
    // id still holds the ID that failed. For a missing tab_layout the message ends with its full
    // resource name, the package followed by :id/tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
