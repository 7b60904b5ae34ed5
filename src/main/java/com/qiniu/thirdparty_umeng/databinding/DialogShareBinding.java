/*
 * Binds the dialog_share layout: inflate creates the views, and bind looks up the five child views
 * by id and returns a binding whose fields hold them and whose root is the layout's top
 * LinearLayout.
 */
package com.qiniu.thirdparty_umeng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.thirdparty_umeng.R;

/**
 * Typed access to the views of dialog_share: the two text lines and the three share buttons.
 */
public final class DialogShareBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btn2QQ;

  @NonNull
  public final TextView btn2WXSceneTimeline;

  @NonNull
  public final TextView btn2wx;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private DialogShareBinding(@NonNull final LinearLayout rootView, @NonNull final TextView btn2QQ,
      @NonNull final TextView btn2WXSceneTimeline, @NonNull final TextView btn2wx,
      @NonNull final TextView tvDesc, @NonNull final TextView tvTitle) {
    this.rootView = rootView;
    this.btn2QQ = btn2QQ;
    this.btn2WXSceneTimeline = btn2WXSceneTimeline;
    this.btn2wx = btn2wx;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot is false so the root takes its layout params from parent while this method does
    // the attaching itself, and only when attachToParent is true.
    final View view = inflater.inflate(R.layout.dialog_share, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static DialogShareBinding bind(@NonNull final View view) {
    int id;
    // Each lookup breaks out of this block at the first missing view; id then still holds that
    // view's id for the error below.
    missingId: {
      id = R.id.btn2QQ;
      TextView btn2QQ = ViewBindings.findChildViewById(view, id);
      if (btn2QQ == null) {
        break missingId;
      }

      id = R.id.btn2WXSceneTimeline;
      TextView btn2WXSceneTimeline = ViewBindings.findChildViewById(view, id);
      if (btn2WXSceneTimeline == null) {
        break missingId;
      }

      id = R.id.btn2wx;
      TextView btn2wx = ViewBindings.findChildViewById(view, id);
      if (btn2wx == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(view, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(view, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new DialogShareBinding((LinearLayout) view, btn2QQ, btn2WXSceneTimeline, btn2wx,
          tvDesc, tvTitle);
    }
    // getResourceName turns the id into a readable name, so the exception names the first view
    // missing in check order: btn2QQ, btn2WXSceneTimeline, btn2wx, tvDesc, tvTitle.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
