package com.qiniu.upd.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qiniu.upd.base.R;

/**
 * Binding for dialog_loading. It has no bound children, so only the root is kept.
 */
public final class DialogLoadingBinding implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  private DialogLoadingBinding(@NonNull final FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind.
   *
   * @param inflater
   *        the LayoutInflater used to inflate the binding.
   *
   * @return The DialogLoadingBinding
   */
  @NonNull
  public static DialogLoadingBinding inflate(@NonNull final LayoutInflater inflater) {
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
   * @return The DialogLoadingBinding
   */
  @NonNull
  public static DialogLoadingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done separately below.
    final View view = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind view.
   *
   * @param rootView
   *        the views passed as input.
   *
   * @return The DialogLoadingBinding
   */
  @NonNull
  public static DialogLoadingBinding bind(@Nullable final View rootView) {
    // Unlike the other bind methods, this one accepts null in its signature and rejects it here
    // with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a FrameLayout, or the cast throws ClassCastException.
    return new DialogLoadingBinding((FrameLayout) rootView);
  }
}
