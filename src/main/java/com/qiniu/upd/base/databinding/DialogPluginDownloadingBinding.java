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
 * Typed access to dialog_plugin_downloading, whose only bound child is tvProcess, under a
 * LinearLayout root.
 */
public final class DialogPluginDownloadingBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvProcess;

  private DialogPluginDownloadingBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView tvProcess) {
    this.rootView = rootView;
    this.tvProcess = tvProcess;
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
   * @return The DialogPluginDownloadingBinding
   */
  @NonNull
  public static DialogPluginDownloadingBinding inflate(@NonNull final LayoutInflater inflater) {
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
   * @return The DialogPluginDownloadingBinding
   */
  @NonNull
  public static DialogPluginDownloadingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done below and only when
    // attachToParent is true.
    final View view = inflater.inflate(R.layout.dialog_plugin_downloading, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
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
   * @return The DialogPluginDownloadingBinding
   */
  @NonNull
  public static DialogPluginDownloadingBinding bind(@NonNull final View view) {
    int id;
    missingId: {
      // id is set before the lookup so the error path can name tvProcess if it is missing.
      final TextView tvProcess = ViewBindings.findChildViewById(view, id = R.id.tvProcess);
      if (tvProcess == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogPluginDownloadingBinding((LinearLayout) view, tvProcess);
    }
    // Only reached when tvProcess is absent. getResourceName turns its id into the name shown in
    // the message.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
