/*
 * Wraps one recipe row of R.layout.item_diet_recipe. Both inflate methods inflate without
 * attaching, add the view to a parent only when asked, and end in bind. bind looks up four
 * TextView children in a fixed order, btn_favorite first, and builds the binding only when every
 * lookup succeeds. Otherwise it throws a NullPointerException naming the first ID not found.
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
 * Holds the views of one recipe row built from R.layout.item_diet_recipe. All four children are
 * required, and the root must be a LinearLayout. btnFavorite is a TextView.
 */
public final class ItemDietRecipeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnFavorite;

  @NonNull
  public final TextView tvRecipeInfo;

  @NonNull
  public final TextView tvRecipeName;

  @NonNull
  public final TextView tvRecipeTags;

  public ItemDietRecipeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnFavorite,
      @NonNull TextView tvRecipeInfo, @NonNull TextView tvRecipeName,
      @NonNull TextView tvRecipeTags) {
    this.rootView = rootView;
    this.btnFavorite = btnFavorite;
    this.tvRecipeInfo = tvRecipeInfo;
    this.tvRecipeName = tvRecipeName;
    this.tvRecipeTags = tvRecipeTags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDietRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for LayoutParams; attaching is a separate step below.
    View root = inflater.inflate(R.layout.item_diet_recipe, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietRecipeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A break leaves the block with id set to the lookup that failed, and the code after the block
    // turns it into the exception. If btn_favorite and tv_recipe_tags are both missing, the first
    // break happens at btn_favorite, so only it is named.
    missingId: {
      id = R.id.btn_favorite;
      // btn_favorite must be a TextView; the lookup covers only the root's children, and a root
      // that is not a ViewGroup yields null here first.
      TextView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.tv_recipe_info;
      TextView tvRecipeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipeInfo == null) {
        break missingId;
      }

      id = R.id.tv_recipe_name;
      TextView tvRecipeName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipeName == null) {
        break missingId;
      }

      id = R.id.tv_recipe_tags;
      TextView tvRecipeTags = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipeTags == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root cast comes last, so a wrong root
      // class throws ClassCastException only when all four children exist.
      return new ItemDietRecipeBinding((LinearLayout) rootView, btnFavorite, tvRecipeInfo,
          tvRecipeName, tvRecipeTags);
    }
    // getResourceName gives the full package:type/entry form for the failing ID, and the message
    // appends that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
