// Stand-in for U-Push's com.umeng.message.api.UPushRegisterCallback: the result of PushAgent.register.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
