/*
 * Binds the update dialog layout dialogfrag_updata to six typed views: the confirm button, the
 * card container, the close image, and text views for content, count and version. inflate creates
 * the view tree and always routes it through bind. bind checks every child in declaration order
 * and throws with the resource name of the first one that is missing. The root must be a
 * RelativeLayout, because bind casts it.
 */
package com.qiniu.upd.bzcomp_updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.bzcomp_updater.R;

public final class DialogfragUpdataBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvUpDataContent;

  @NonNull
  public final TextView tvUpdaterCount;

  @NonNull
  public final TextView tvVersion;

  private DialogfragUpdataBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull LinearLayout cardView, @NonNull ImageView ivClose,
      @NonNull TextView tvUpDataContent, @NonNull TextView tvUpdaterCount,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.cardView = cardView;
    this.ivClose = ivClose;
    this.tvUpDataContent = tvUpDataContent;
    this.tvUpdaterCount = tvUpdaterCount;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogfragUpdataBinding inflate(@NonNull LayoutInflater inflater) {
    // Parent-less inflation, so layout params written on the XML root are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogfragUpdataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the inflater returns the layout root itself. Attaching is
    // done afterwards by hand.
    View root = inflater.inflate(R.layout.dialogfrag_updata, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogfragUpdataBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // id is updated before every lookup. A break therefore leaves it on the child that was absent,
    // and lookups after it never run.
    missingId: {
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.cardView;
      LinearLayout cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tvUpDataContent;
      TextView tvUpDataContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpDataContent == null) {
        break missingId;
      }

      id = R.id.tvUpdaterCount;
      TextView tvUpdaterCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdaterCount == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all six children were found. Throws ClassCastException if the root is
      // not a RelativeLayout.
      return new DialogfragUpdataBinding((RelativeLayout) rootView, btnOk, cardView, ivClose,
          tvUpDataContent, tvUpdaterCount, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, and the message carries the missing child's full
    // resource name, e.g. the tvVersion entry when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
