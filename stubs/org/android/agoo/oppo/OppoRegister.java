// Stand-in for the Umeng agoo OPPO push channel's OppoRegister: that vendor channel is not part of this build,
// so registering only logs that no OPPO channel was registered.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("agoo", "OPPO push channel is not in this build: not registered");
    }
}
