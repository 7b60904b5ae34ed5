// Stand-in for the Umeng agoo Meizu push channel's MeizuRegister: that vendor channel is not part of this build,
// so registering only logs that no Meizu channel was registered.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("agoo", "Meizu push channel is not in this build: not registered");
    }
}
