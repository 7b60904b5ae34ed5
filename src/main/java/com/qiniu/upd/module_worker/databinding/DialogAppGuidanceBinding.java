package com.qiniu.upd.module_worker.databinding;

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

import com.qiniu.upd.module_worker.R;

/**
 * Binds the dialog_app_guidance layout to typed fields for its four text buttons, close and
 * picture images, two linear layouts, and title, subtitle and tip texts. Both inflate overloads
 * inflate the tree and call bind, which resolves all eleven children in a fixed order and throws
 * NullPointerException naming the first id not found. Several resource ids are in snake_case while
 * the fields use camelCase, so error messages show the resource form.
 */
public final class DialogAppGuidanceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found through R.id.btn_auto_start; the field name is the camelCase form of that id, and the
   * same mapping applies to the other snake_case ids here.
   */
  @NonNull
  public final TextView btnAutoStart;

  @NonNull
  public final TextView btnBattery;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnJump;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivPicture;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind with all eleven views already found.
   */
  private DialogAppGuidanceBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnAutoStart, @NonNull TextView btnBattery, @NonNull TextView btnCancel,
      @NonNull TextView btnJump, @NonNull ImageView ivClose, @NonNull ImageView ivPicture,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout llButton,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTip, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAutoStart = btnAutoStart;
    this.btnBattery = btnBattery;
    this.btnCancel = btnCancel;
    this.btnJump = btnJump;
    this.ivClose = ivClose;
    this.ivPicture = ivPicture;
    this.linearLayout = linearLayout;
    this.llButton = llButton;
    this.tvSubTitle = tvSubTitle;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppGuidanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppGuidanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflated root, not the parent, is returned and handed to bind.
    View root = inflater.inflate(R.layout.dialog_app_guidance, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppGuidanceBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that after a break it still holds the id that was not found.
    int id;
    missingId: {
      // Uses the snake_case resource id. A missing btn_auto_start yields a message ending in
      // id/btn_auto_start, not btnAutoStart.
      id = R.id.btn_auto_start;
      TextView btnAutoStart = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoStart == null) {
        break missingId;
      }

      id = R.id.btn_battery;
      TextView btnBattery = ViewBindings.findChildViewById(rootView, id);
      if (btnBattery == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_jump;
      TextView btnJump = ViewBindings.findChildViewById(rootView, id);
      if (btnJump == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_picture;
      ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.ll_button;
      LinearLayout llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      // tvTip and ivClose are camelCase ids, unlike their snake_case neighbours, so they must keep
      // exactly this spelling in the layout.
      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only after all eleven lookups succeed, and the cast requires the root to be a
      // RelativeLayout.
      return new DialogAppGuidanceBinding((RelativeLayout) rootView, btnAutoStart, btnBattery,
          btnCancel, btnJump, ivClose, ivPicture, linearLayout, llButton, tvSubTitle, tvTip,
          tvTitle);
    }
    // Turns the failing id into its full resource name so that the thrown message identifies the
    // view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
