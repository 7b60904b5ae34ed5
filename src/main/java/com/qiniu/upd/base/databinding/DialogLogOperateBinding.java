package com.qiniu.upd.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.base.R;

/**
 * Typed access to the three buttons of dialog_log_operate. All three are required, under a
 * RelativeLayout root.
 */
public final class DialogLogOperateBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOpen;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final Button btnUpLoad;

  private DialogLogOperateBinding(@NonNull final RelativeLayout rootView,
      @NonNull final Button btnOpen, @NonNull final Button btnShare,
      @NonNull final Button btnUpLoad) {
    this.rootView = rootView;
    this.btnOpen = btnOpen;
    this.btnShare = btnShare;
    this.btnUpLoad = btnUpLoad;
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
   * @return The DialogLogOperateBinding
   */
  @NonNull
  public static DialogLogOperateBinding inflate(@NonNull final LayoutInflater inflater) {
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
   * @return The DialogLogOperateBinding
   */
  @NonNull
  public static DialogLogOperateBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params. The root is attached below only if asked.
    final View view = inflater.inflate(R.layout.dialog_log_operate, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true with a null parent.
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
   * @return The DialogLogOperateBinding
   */
  @NonNull
  public static DialogLogOperateBinding bind(@NonNull final View view) {
    int id;
    missingId: {
      // id is assigned before each search, so a miss leaves it naming that button. The remaining
      // lookups are skipped.
      final Button btnOpen = ViewBindings.findChildViewById(view, id = R.id.btnOpen);
      if (btnOpen == null) {
        break missingId;
      }

      final Button btnShare = ViewBindings.findChildViewById(view, id = R.id.btnShare);
      if (btnShare == null) {
        break missingId;
      }

      final Button btnUpLoad = ViewBindings.findChildViewById(view, id = R.id.btnUpLoad);
      if (btnUpLoad == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this throws ClassCastException.
      return new DialogLogOperateBinding((RelativeLayout) view, btnOpen, btnShare, btnUpLoad);
    }
    // Only reached by a break. The message names the first button not found.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
