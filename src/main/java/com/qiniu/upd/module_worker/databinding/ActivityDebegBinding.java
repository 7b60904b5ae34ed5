/*
 * Binds the activity_debeg layout to typed fields, so callers reach its eleven buttons, two check
 * boxes, six radio buttons, two radio groups and process-list text view without repeated lookups.
 * Both inflate overloads build the view tree and hand it to bind. bind looks up every required
 * child by id and either builds the binding or throws an exception naming the first id it could
 * not find. The root is held separately and returned by getRoot. All fields are final and are set
 * once, in the private constructor.
 */
package com.qiniu.upd.module_worker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qiniu.upd.module_worker.R;

public final class ActivityDebegBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is a descendant found by its matching R.id in bind. None is null once
   * a binding exists, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final Button btnAlive;

  @NonNull
  public final Button btnKS;

  @NonNull
  public final Button btnKillAgent;

  @NonNull
  public final Button btnKillUpd;

  @NonNull
  public final Button btnLogCallback;

  @NonNull
  public final Button btnNetBench;

  @NonNull
  public final Button btnPlayer;

  @NonNull
  public final Button btnStartJarvis;

  @NonNull
  public final Button btnStopJarvis;

  @NonNull
  public final Button btnSwitchEnv;

  @NonNull
  public final Button btnViewLog;

  @NonNull
  public final CheckBox checkboxFileLock;

  @NonNull
  public final CheckBox checkboxWork;

  @NonNull
  public final RadioButton rbMobilePlayerAudioTrack;

  @NonNull
  public final RadioButton rbMobilePlayerMedia;

  @NonNull
  public final RadioButton rbMobilePlayerNull;

  @NonNull
  public final RadioButton rbTVPlayerAudioTrack;

  @NonNull
  public final RadioButton rbTVPlayerMedia;

  @NonNull
  public final RadioButton rbTVPlayerNull;

  @NonNull
  public final RadioGroup rgMobilePlayer;

  @NonNull
  public final RadioGroup rgTVPlayer;

  @NonNull
  public final TextView tvProcessList;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument was
   * found in the tree.
   */
  private ActivityDebegBinding(@NonNull LinearLayout rootView, @NonNull Button btnAlive,
      @NonNull Button btnKS, @NonNull Button btnKillAgent, @NonNull Button btnKillUpd,
      @NonNull Button btnLogCallback, @NonNull Button btnNetBench, @NonNull Button btnPlayer,
      @NonNull Button btnStartJarvis, @NonNull Button btnStopJarvis, @NonNull Button btnSwitchEnv,
      @NonNull Button btnViewLog, @NonNull CheckBox checkboxFileLock, @NonNull CheckBox checkboxWork,
      @NonNull RadioButton rbMobilePlayerAudioTrack, @NonNull RadioButton rbMobilePlayerMedia,
      @NonNull RadioButton rbMobilePlayerNull, @NonNull RadioButton rbTVPlayerAudioTrack,
      @NonNull RadioButton rbTVPlayerMedia, @NonNull RadioButton rbTVPlayerNull,
      @NonNull RadioGroup rgMobilePlayer, @NonNull RadioGroup rgTVPlayer,
      @NonNull TextView tvProcessList) {
    this.rootView = rootView;
    this.btnAlive = btnAlive;
    this.btnKS = btnKS;
    this.btnKillAgent = btnKillAgent;
    this.btnKillUpd = btnKillUpd;
    this.btnLogCallback = btnLogCallback;
    this.btnNetBench = btnNetBench;
    this.btnPlayer = btnPlayer;
    this.btnStartJarvis = btnStartJarvis;
    this.btnStopJarvis = btnStopJarvis;
    this.btnSwitchEnv = btnSwitchEnv;
    this.btnViewLog = btnViewLog;
    this.checkboxFileLock = checkboxFileLock;
    this.checkboxWork = checkboxWork;
    this.rbMobilePlayerAudioTrack = rbMobilePlayerAudioTrack;
    this.rbMobilePlayerMedia = rbMobilePlayerMedia;
    this.rbMobilePlayerNull = rbMobilePlayerNull;
    this.rbTVPlayerAudioTrack = rbTVPlayerAudioTrack;
    this.rbTVPlayerMedia = rbTVPlayerMedia;
    this.rbTVPlayerNull = rbTVPlayerNull;
    this.rgMobilePlayer = rgMobilePlayer;
    this.rgTVPlayer = rgTVPlayer;
    this.tvProcessList = tvProcessList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebegBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebegBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so the inflater returns the inflated root itself rather than the
    // parent, which is what bind needs. A non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_debeg, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebegBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. It is assigned before each search, so after a break
    // it names the view that was not found.
    int id;
    // Labeled block used as a jump target: any failed lookup breaks out to the error path below
    // instead of reaching the return.
    missingId: {
      id = R.id.btnAlive;
      // findChildViewById searches the root's descendants and yields null when no view has this
      // id. A view that has the id but another type fails here with a ClassCastException, not with
      // the missing-id error.
      Button btnAlive = ViewBindings.findChildViewById(rootView, id);
      if (btnAlive == null) {
        break missingId;
      }

      // Lookups run in a fixed order and stop at the first miss. If both btnKS and btnViewLog were
      // absent, only btnKS would be reported.
      id = R.id.btnKS;
      Button btnKS = ViewBindings.findChildViewById(rootView, id);
      if (btnKS == null) {
        break missingId;
      }

      id = R.id.btnKillAgent;
      Button btnKillAgent = ViewBindings.findChildViewById(rootView, id);
      if (btnKillAgent == null) {
        break missingId;
      }

      id = R.id.btnKillUpd;
      Button btnKillUpd = ViewBindings.findChildViewById(rootView, id);
      if (btnKillUpd == null) {
        break missingId;
      }

      id = R.id.btnLogCallback;
      Button btnLogCallback = ViewBindings.findChildViewById(rootView, id);
      if (btnLogCallback == null) {
        break missingId;
      }

      id = R.id.btnNetBench;
      Button btnNetBench = ViewBindings.findChildViewById(rootView, id);
      if (btnNetBench == null) {
        break missingId;
      }

      id = R.id.btnPlayer;
      Button btnPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayer == null) {
        break missingId;
      }

      id = R.id.btnStartJarvis;
      Button btnStartJarvis = ViewBindings.findChildViewById(rootView, id);
      if (btnStartJarvis == null) {
        break missingId;
      }

      id = R.id.btnStopJarvis;
      Button btnStopJarvis = ViewBindings.findChildViewById(rootView, id);
      if (btnStopJarvis == null) {
        break missingId;
      }

      id = R.id.btnSwitchEnv;
      Button btnSwitchEnv = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchEnv == null) {
        break missingId;
      }

      id = R.id.btnViewLog;
      Button btnViewLog = ViewBindings.findChildViewById(rootView, id);
      if (btnViewLog == null) {
        break missingId;
      }

      id = R.id.checkboxFileLock;
      CheckBox checkboxFileLock = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFileLock == null) {
        break missingId;
      }

      id = R.id.checkboxWork;
      CheckBox checkboxWork = ViewBindings.findChildViewById(rootView, id);
      if (checkboxWork == null) {
        break missingId;
      }

      id = R.id.rbMobilePlayerAudioTrack;
      RadioButton rbMobilePlayerAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (rbMobilePlayerAudioTrack == null) {
        break missingId;
      }

      id = R.id.rbMobilePlayerMedia;
      RadioButton rbMobilePlayerMedia = ViewBindings.findChildViewById(rootView, id);
      if (rbMobilePlayerMedia == null) {
        break missingId;
      }

      id = R.id.rbMobilePlayerNull;
      RadioButton rbMobilePlayerNull = ViewBindings.findChildViewById(rootView, id);
      if (rbMobilePlayerNull == null) {
        break missingId;
      }

      id = R.id.rbTVPlayerAudioTrack;
      RadioButton rbTVPlayerAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (rbTVPlayerAudioTrack == null) {
        break missingId;
      }

      id = R.id.rbTVPlayerMedia;
      RadioButton rbTVPlayerMedia = ViewBindings.findChildViewById(rootView, id);
      if (rbTVPlayerMedia == null) {
        break missingId;
      }

      id = R.id.rbTVPlayerNull;
      RadioButton rbTVPlayerNull = ViewBindings.findChildViewById(rootView, id);
      if (rbTVPlayerNull == null) {
        break missingId;
      }

      id = R.id.rgMobilePlayer;
      RadioGroup rgMobilePlayer = ViewBindings.findChildViewById(rootView, id);
      if (rgMobilePlayer == null) {
        break missingId;
      }

      id = R.id.rgTVPlayer;
      RadioGroup rgTVPlayer = ViewBindings.findChildViewById(rootView, id);
      if (rgTVPlayer == null) {
        break missingId;
      }

      id = R.id.tvProcessList;
      TextView tvProcessList = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessList == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ActivityDebegBinding((LinearLayout) rootView, btnAlive, btnKS, btnKillAgent,
          btnKillUpd, btnLogCallback, btnNetBench, btnPlayer, btnStartJarvis, btnStopJarvis,
          btnSwitchEnv, btnViewLog, checkboxFileLock, checkboxWork, rbMobilePlayerAudioTrack,
          rbMobilePlayerMedia, rbMobilePlayerNull, rbTVPlayerAudioTrack, rbTVPlayerMedia,
          rbTVPlayerNull, rgMobilePlayer, rgTVPlayer, tvProcessList);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, for example
    // ending in id/btnKS when that button was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as a NullPointerException, so bind never returns a partially filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
