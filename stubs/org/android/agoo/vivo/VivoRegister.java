// Stand-in for the Umeng agoo vivo push channel's VivoRegister: that vendor channel is not part of this build,
// so registering only logs that no vivo channel was registered.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("agoo", "vivo push channel is not in this build: not registered");
    }
}
