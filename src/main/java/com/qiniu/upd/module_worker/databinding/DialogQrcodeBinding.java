package com.qiniu.upd.module_worker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.module_worker.R;

/**
 * Binds the dialog_qrcode layout to typed fields for its close image, QR image, tip text and title
 * text. The inflate overloads create the tree and pass it to bind. bind looks up the four children
 * in order and either builds the binding or throws, naming the first id missing.
 */
public final class DialogQrcodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final TextView tvTip;

  /**
   * The field and its resource id are both spelled tvTittle. Renaming one without the other makes
   * bind fail on this lookup.
   */
  @NonNull
  public final TextView tvTittle;

  private DialogQrcodeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView qrcode, @NonNull TextView tvTip, @NonNull TextView tvTittle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.qrcode = qrcode;
    this.tvTip = tvTip;
    this.tvTittle = tvTittle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the returned view; attaching happens after this only when
    // requested, and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrcodeBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks here to the error path, with id still holding the id
    // that failed.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // Lookups run in the order shown and stop at the first miss, so with both qrcode and tvTip
      // absent only qrcode is reported.
      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvTittle;
      TextView tvTittle = ViewBindings.findChildViewById(rootView, id);
      if (tvTittle == null) {
        break missingId;
      }

      // Reached only when all four views were found, and the cast requires a RelativeLayout root.
      return new DialogQrcodeBinding((RelativeLayout) rootView, ivClose, qrcode, tvTip, tvTittle);
    }
    // Produces the package:type/entry resource name of the failing id for the NullPointerException
    // message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
