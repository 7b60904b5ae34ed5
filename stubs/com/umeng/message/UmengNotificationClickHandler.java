// Stand-in for U-Push's com.umeng.message.UmengNotificationClickHandler: what a click on a push notification opens.
// This build shows no push notifications of its own, so nothing here opens anything unless a subclass does.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void openActivity(Context context, UMessage msg) {
    }
}
