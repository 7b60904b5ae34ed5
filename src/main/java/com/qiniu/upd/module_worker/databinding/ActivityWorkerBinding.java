package com.qiniu.upd.module_worker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.base.ui.TVConstraintLayout;
import com.qiniu.upd.base.ui.TVRecyclerView;
import com.qiniu.upd.module_worker.R;
import com.qiniu.upd.module_worker.view.StatusView;

/**
 * Binds the activity_worker layout to typed fields for its page background, images, option and
 * network-status containers, menu list, status view and node alias text. Both inflate overloads
 * create the tree and pass it to bind. bind treats the root itself as the page background and then
 * looks up each remaining child by id, throwing on the first one not found. getRoot returns the
 * same object as clPageBg.
 */
public final class ActivityWorkerBinding implements ViewBinding {
  @NonNull
  private final TVConstraintLayout rootView;

  @NonNull
  public final TVConstraintLayout clPageBg;

  @NonNull
  public final ImageView ivGoViewLog;

  @NonNull
  public final ImageView ivQCode;

  @NonNull
  public final LinearLayout llNetNotAvailable;

  @NonNull
  public final LinearLayout llOptions;

  @NonNull
  public final TVRecyclerView recyOperationMenu;

  /**
   * Typed as plain View, so a view of any class carrying this id is accepted.
   */
  @NonNull
  public final View sline;

  @NonNull
  public final StatusView statusView;

  @NonNull
  public final TextView tvNodeAlias;

  /**
   * Bound as an ImageView despite its name, so code using it must treat it as an image.
   */
  @NonNull
  public final ImageView tvRevenueStrategy;

  private ActivityWorkerBinding(@NonNull TVConstraintLayout rootView,
      @NonNull TVConstraintLayout clPageBg, @NonNull ImageView ivGoViewLog,
      @NonNull ImageView ivQCode, @NonNull LinearLayout llNetNotAvailable,
      @NonNull LinearLayout llOptions, @NonNull TVRecyclerView recyOperationMenu, @NonNull View sline,
      @NonNull StatusView statusView, @NonNull TextView tvNodeAlias,
      @NonNull ImageView tvRevenueStrategy) {
    this.rootView = rootView;
    this.clPageBg = clPageBg;
    this.ivGoViewLog = ivGoViewLog;
    this.ivQCode = ivQCode;
    this.llNetNotAvailable = llNetNotAvailable;
    this.llOptions = llOptions;
    this.recyOperationMenu = recyOperationMenu;
    this.sline = sline;
    this.statusView = statusView;
    this.tvNodeAlias = tvNodeAlias;
    this.tvRevenueStrategy = tvRevenueStrategy;
  }

  @Override
  @NonNull
  public TVConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root rather than the parent; attaching, if
    // requested, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_worker, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkerBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the error path can name the id that failed.
    int id;
    missingId: {
      // This cast runs before any child lookup, so a root that is not a TVConstraintLayout fails
      // with ClassCastException, never with the missing-id message.
      TVConstraintLayout clPageBg = (TVConstraintLayout) rootView;

      id = R.id.ivGoViewLog;
      // Child lookups start here and stop at the first id not found, in the order shown.
      ImageView ivGoViewLog = ViewBindings.findChildViewById(rootView, id);
      if (ivGoViewLog == null) {
        break missingId;
      }

      id = R.id.ivQCode;
      ImageView ivQCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQCode == null) {
        break missingId;
      }

      id = R.id.llNetNotAvailable;
      LinearLayout llNetNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (llNetNotAvailable == null) {
        break missingId;
      }

      id = R.id.llOptions;
      LinearLayout llOptions = ViewBindings.findChildViewById(rootView, id);
      if (llOptions == null) {
        break missingId;
      }

      id = R.id.recyOperationMenu;
      TVRecyclerView recyOperationMenu = ViewBindings.findChildViewById(rootView, id);
      if (recyOperationMenu == null) {
        break missingId;
      }

      id = R.id.sline;
      View sline = ViewBindings.findChildViewById(rootView, id);
      if (sline == null) {
        break missingId;
      }

      id = R.id.statusView;
      StatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.tvNodeAlias;
      TextView tvNodeAlias = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeAlias == null) {
        break missingId;
      }

      id = R.id.tvRevenueStrategy;
      ImageView tvRevenueStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvRevenueStrategy == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as clPageBg.
      return new ActivityWorkerBinding((TVConstraintLayout) rootView, clPageBg, ivGoViewLog,
          ivQCode, llNetNotAvailable, llOptions, recyOperationMenu, sline, statusView, tvNodeAlias,
          tvRevenueStrategy);
    }
    // Builds the message from the full resource name of the id that failed, then throws
    // NullPointerException instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
