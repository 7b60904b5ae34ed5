/*
 * Binds the progress dialog layout to typed fields. inflate builds the view tree from
 * dialog_updata_progress and always passes it to bind. bind looks up the button, the progress bar
 * and the text view by id, and throws naming the first one absent. The layout root must be a
 * FrameLayout, since bind casts it.
 */
package com.qiniu.upd.bzcomp_updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.bzcomp_updater.R;

public final class DialogUpdataProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBg;

  @NonNull
  public final ProgressBar pbUpdateProgress;

  @NonNull
  public final TextView tvProcess;

  private DialogUpdataProgressBinding(@NonNull FrameLayout rootView, @NonNull Button btnBg,
      @NonNull ProgressBar pbUpdateProgress, @NonNull TextView tvProcess) {
    this.rootView = rootView;
    this.btnBg = btnBg;
    this.pbUpdateProgress = pbUpdateProgress;
    this.tvProcess = tvProcess;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdataProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means layout params declared on the XML root are not applied to
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdataProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added by hand below, so the view handed to bind is the layout
    // root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_updata_progress, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdataProgressBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Each lookup sets id first, so breaking out of the labelled block leaves id holding the view
    // that was not found.
    missingId: {
      id = R.id.btnBg;
      Button btnBg = ViewBindings.findChildViewById(rootView, id);
      if (btnBg == null) {
        break missingId;
      }

      id = R.id.pbUpdateProgress;
      ProgressBar pbUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdateProgress == null) {
        break missingId;
      }

      id = R.id.tvProcess;
      TextView tvProcess = ViewBindings.findChildViewById(rootView, id);
      if (tvProcess == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new DialogUpdataProgressBinding((FrameLayout) rootView, btnBg, pbUpdateProgress,
          tvProcess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without tvProcess produces a message ending in that id's full resource
    // name as given by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
