// Stand-in for Umeng share's com.umeng.socialize.ShareAction. Without the platforms' share SDKs it hands the text or
// link to the system share sheet (Intent.ACTION_SEND), limited to the platform's app, and reports through the
// callback: onResult once the sheet is started, onError when the app is not installed or the start fails,
// onCancel when the activity is already finishing (the user left before the share).
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) callback.onStart(platform);
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (callback != null) callback.onCancel(platform);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getPackageName());
        if (web != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            String desc = web.getDescription();
            send.putExtra(Intent.EXTRA_TEXT, desc == null || desc.isEmpty() ? web.toUrl() : desc + "\n" + web.toUrl());
        } else {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            if (send.resolveActivity(activity.getPackageManager()) == null) {
                throw new ActivityNotFoundException(platform + " app is not installed");
            }
            activity.startActivity(Intent.createChooser(send, null));
        } catch (RuntimeException e) {
            if (callback != null) callback.onError(platform, e);
            return;
        }
        if (callback != null) callback.onResult(platform);
    }
}
