/*
 * Binds the dialog_plugin_apk_update layout, whose ConstraintLayout root holds a Button, a
 * LinearLayout, an ImageView and two TextViews, to final fields. Control runs from either inflate
 * overload into bind, which is also callable on a view inflated elsewhere. bind resolves the five
 * children in declaration order and either returns a complete binding or throws a
 * NullPointerException naming the first missing id. The binding does no lookups after
 * construction.
 */
package com.qiniu.upd.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.base.R;

public final class DialogPluginApkUpdateBinding implements ViewBinding {

  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersion;

  private DialogPluginApkUpdateBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button btnOk, @NonNull final LinearLayout cardView,
      @NonNull final ImageView ivClose, @NonNull final TextView tvTitle,
      @NonNull final TextView tvVersion) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.cardView = cardView;
    this.ivClose = ivClose;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind.
   *
   * @param inflater
   *        the LayoutInflater used to inflate the binding.
   *
   * @return The DialogPluginApkUpdateBinding
   */
  @NonNull
  public static DialogPluginApkUpdateBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind.
   *
   * @param inflater
   *        the LayoutInflater used to inflate the binding.
   *
   * @param parent
   *        the parent for the root view of the binding.
   *
   * @param attachToParent
   *        whether to attach the inflated root to [parent].
   *
   * @return The DialogPluginApkUpdateBinding
   */
  @NonNull
  public static DialogPluginApkUpdateBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed so its layout params apply, but attach stays false so the return value
    // is the inflated root itself.
    final View view = inflater.inflate(R.layout.dialog_plugin_apk_update, parent, false);
    // Calling with attachToParent true and a null parent throws from addView before any binding is
    // made.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind view.
   *
   * @param view
   *        the views passed as input.
   *
   * @return The DialogPluginApkUpdateBinding
   */
  @NonNull
  public static DialogPluginApkUpdateBinding bind(@NonNull final View view) {
    int id;
    // The labeled block lets any failed lookup jump to the shared error path with id still set,
    // e.g. if only tvVersion is absent, id ends as R.id.tvVersion after the first four succeed.
    missingId: {
      final Button btnOk = ViewBindings.findChildViewById(view, id = R.id.btnOk);
      if (btnOk == null) {
        break missingId;
      }

      // findChildViewById returns a generic type, so a child with this id that is not a
      // LinearLayout throws ClassCastException at this assignment rather than returning null.
      final LinearLayout cardView = ViewBindings.findChildViewById(view, id = R.id.cardView);
      if (cardView == null) {
        break missingId;
      }

      final ImageView ivClose = ViewBindings.findChildViewById(view, id = R.id.ivClose);
      if (ivClose == null) {
        break missingId;
      }

      final TextView tvTitle = ViewBindings.findChildViewById(view, id = R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      final TextView tvVersion = ViewBindings.findChildViewById(view, id = R.id.tvVersion);
      if (tvVersion == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens last, after all children are confirmed present.
      return new DialogPluginApkUpdateBinding((ConstraintLayout) view, btnOk, cardView, ivClose,
          tvTitle, tvVersion);
    }
    // The resource name of the recorded id makes the message identify which required view the
    // layout lacks.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
