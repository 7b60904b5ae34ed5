/*
 * Binds the item_worker_operation_menu layout: bind looks up two images and four text views under
 * a LinearLayout root and keeps them as public final fields, so callers reach them without
 * repeated lookups. Both inflate overloads end in bind, and any missing child stops the binding
 * with an exception naming that view's ID.
 */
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

import com.qiniu.upd.module_worker.R;

public final class ItemWorkerOperationMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * itemOp is the same object as rootView, because bind takes it from the layout root itself
   * rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout itemOp;

  @NonNull
  public final ImageView ivGo;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvIncomeTip;

  @NonNull
  public final TextView tvTitle;

  private ItemWorkerOperationMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemOp, @NonNull ImageView ivGo, @NonNull ImageView ivIcon,
      @NonNull TextView tvAction, @NonNull TextView tvDesc, @NonNull TextView tvIncomeTip,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.itemOp = itemOp;
    this.ivGo = ivGo;
    this.ivIcon = ivIcon;
    this.tvAction = tvAction;
    this.tvDesc = tvDesc;
    this.tvIncomeTip = tvIncomeTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkerOperationMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkerOperationMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation; with attachToParent true it is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_worker_operation_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkerOperationMenuBinding bind(@NonNull View rootView) {
    LinearLayout itemOp = (LinearLayout) rootView;

    // id always holds the ID last searched for, so after a break out of the labelled block it
    // names exactly the view that was not found; lookups run in order and stop at the first miss.
    int id;
    missingId: {
      id = R.id.ivGo;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // that ID, which is what triggers the break.
      ImageView ivGo = ViewBindings.findChildViewById(rootView, id);
      if (ivGo == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvIncomeTip;
      TextView tvIncomeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvIncomeTip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemWorkerOperationMenuBinding((LinearLayout) rootView, itemOp, ivGo, ivIcon,
          tvAction, tvDesc, tvIncomeTip, tvTitle);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message shows a
    // readable name such as the tvDesc entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
