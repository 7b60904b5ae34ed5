// Stand-in for the Umeng agoo Xiaomi push channel's MiPushRegistar: that vendor channel is not part of this build,
// so registering only logs that no Xiaomi channel was registered.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey, boolean checkProcess) {
        Log.i("agoo", "Xiaomi push channel is not in this build: not registered");
    }
}
