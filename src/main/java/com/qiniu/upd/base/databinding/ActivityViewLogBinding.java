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
 * Typed access to the views of activity_view_log. llContent is the root view itself, so only
 * tvDebugInfo and tvTip are looked up as children.
 */
public final class ActivityViewLogBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvDebugInfo;

  @NonNull
  public final TextView tvTip;

  private ActivityViewLogBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout llContent, @NonNull final TextView tvDebugInfo,
      @NonNull final TextView tvTip) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.tvDebugInfo = tvDebugInfo;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind.
   *
   * @param inflater
   *        the LayoutInflater used to inflate the binding.
   *
   * @return The ActivityViewLogBinding
   */
  @NonNull
  public static ActivityViewLogBinding inflate(@NonNull final LayoutInflater inflater) {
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
   * @return The ActivityViewLogBinding
   */
  @NonNull
  public static ActivityViewLogBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent gives the root the parent's layout params without attaching it.
    // Attaching happens below, and only on request.
    final View view = inflater.inflate(R.layout.activity_view_log, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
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
   * @return The ActivityViewLogBinding
   */
  @NonNull
  public static ActivityViewLogBinding bind(@NonNull final View view) {
    int id;
    missingId: {
      // The root doubles as llContent. A root that is not a LinearLayout fails here with
      // ClassCastException.
      final LinearLayout llContent = (LinearLayout) view;
      // id is set before each lookup, so after a miss it names the view that was not found.
      id = R.id.tvDebugInfo;
      TextView tvDebugInfo = ViewBindings.findChildViewById(view, id);
      if (tvDebugInfo == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(view, id);
      if (tvTip == null) {
        break missingId;
      }

      return new ActivityViewLogBinding((LinearLayout) view, llContent, tvDebugInfo, tvTip);
    }
    // Reached only through a break. id holds the first missing child, and its resource name goes
    // into the message.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
