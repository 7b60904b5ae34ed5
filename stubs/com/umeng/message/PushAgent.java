// Stand-in for U-Push's com.umeng.message.PushAgent. The push service itself is not part of this build: register
// gets no device token and reports that as a failure; the handlers and the message service class are kept.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

public class PushAgent {
    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();
    private UmengNotificationClickHandler notificationClickHandler;
    private UPushThirdTokenCallback thirdTokenCallback;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        callback.onFailure("-1", "no push service in this build: no device token");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        this.thirdTokenCallback = callback;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> cls) {
        this.pushIntentServiceClass = cls;
    }

    /** Counts an app start with the push service; there is none here, so nothing is sent. */
    public void onAppStart() {
    }
}
