// Stand-in for U-Push's vendor-token callback (PushAgent.setThirdTokenCallback): a vendor channel reports its token.
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
