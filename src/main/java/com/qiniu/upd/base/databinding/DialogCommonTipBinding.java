/*
 * Gives typed access to the views of the dialog_common_tip layout: a RelativeLayout root holding
 * two TextView buttons, two text views and two plain views. The one-argument inflate hands off to
 * the three-argument form, which inflates the layout, optionally adds it to a parent and then
 * passes the result to bind. bind is the only place the fields are found. It looks up each child
 * by id in a fixed order and stops at the first one absent, throwing instead of returning a
 * partial binding.
 */
package com.qiniu.upd.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.base.R;

public final class DialogCommonTipBinding implements ViewBinding {

  /**
   * The inflated root itself, returned by getRoot; every other field is a descendant found under
   * it by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vV;

  @NonNull
  public final View view4;

  private DialogCommonTipBinding(@NonNull final RelativeLayout rootView,
      @NonNull final TextView btnCancel, @NonNull final TextView btnConfirm,
      @NonNull final TextView tvContent, @NonNull final TextView tvTitle, @NonNull final View vV,
      @NonNull final View view4) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.vV = vV;
    this.view4 = view4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind.
   *
   * @param inflater
   *        the LayoutInflater used to inflate the binding.
   *
   * @return The DialogCommonTipBinding
   */
  @NonNull
  public static DialogCommonTipBinding inflate(@NonNull final LayoutInflater inflater) {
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
   * @return The DialogCommonTipBinding
   */
  @NonNull
  public static DialogCommonTipBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps the inflated root, not the
    // parent, as the value handed to bind, while a non-null parent still supplies the layout
    // params.
    final View view = inflater.inflate(R.layout.dialog_common_tip, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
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
   * @return The DialogCommonTipBinding
   */
  @NonNull
  public static DialogCommonTipBinding bind(@NonNull final View view) {
    int id;
    // Each lookup assigns id before its null test, so a break leaves id holding the missing
    // child's id. For example, if tvContent is absent, btnCancel and btnConfirm are found, id
    // becomes R.id.tvContent, and the exception below names that resource.
    missingId: {
      final TextView btnCancel = ViewBindings.findChildViewById(view, id = R.id.btnCancel);
      if (btnCancel == null) {
        break missingId;
      }

      final TextView btnConfirm = ViewBindings.findChildViewById(view, id = R.id.btnConfirm);
      if (btnConfirm == null) {
        break missingId;
      }

      final TextView tvContent = ViewBindings.findChildViewById(view, id = R.id.tvContent);
      if (tvContent == null) {
        break missingId;
      }

      final TextView tvTitle = ViewBindings.findChildViewById(view, id = R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      final View vV = ViewBindings.findChildViewById(view, id = R.id.vV);
      if (vV == null) {
        break missingId;
      }

      final View view4 = ViewBindings.findChildViewById(view, id = R.id.view4);
      if (view4 == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all six children are found; a root of
      // another type fails here with ClassCastException.
      return new DialogCommonTipBinding((RelativeLayout) view, btnCancel, btnConfirm, tvContent,
          tvTitle, vV, view4);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message is
    // readable.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
