/*
 * Binds the privacy-policy dialog layout to typed fields. Both inflate forms turn the layout
 * resource into a view tree and end in bind, so one lookup path decides whether the layout is
 * usable. bind finds the three required text views by id and wraps them with the root. The binding
 * holds nothing but the views it found, and they live as long as the root view does.
 */
package com.qiniu.upd.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.base.R;

/**
 * Typed access to dialog_privacy_policy: the policy link and the agree and disagree buttons, under
 * a LinearLayout root.
 */
public final class DialogPrivacyPolicyBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agree;

  @NonNull
  public final TextView disagree;

  @NonNull
  public final TextView policy;

  private DialogPrivacyPolicyBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView agree, @NonNull final TextView disagree,
      @NonNull final TextView policy) {
    this.rootView = rootView;
    this.agree = agree;
    this.disagree = disagree;
    this.policy = policy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so the root joins parent by a separate addView, and
   * only when attachToParent is set.
   */
  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View view = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull final View view) {
    // id keeps the last id looked up, so a failed lookup leaves the block and the exception names
    // the one view that was missing. For example, if agree is found but disagree is not, the
    // message gives the disagree resource name.
    int id;
    missingId: {
      final TextView agree = ViewBindings.findChildViewById(view, id = R.id.agree);
      if (agree == null) {
        break missingId;
      }

      final TextView disagree = ViewBindings.findChildViewById(view, id = R.id.disagree);
      if (disagree == null) {
        break missingId;
      }

      final TextView policy = ViewBindings.findChildViewById(view, id = R.id.policy);
      if (policy == null) {
        break missingId;
      }

      return new DialogPrivacyPolicyBinding((LinearLayout) view, agree, disagree, policy);
    }
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
