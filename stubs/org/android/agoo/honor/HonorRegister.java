// Stand-in for the Umeng agoo Honor push channel's HonorRegister: that vendor channel is not part of this build,
// so registering only logs that no Honor channel was registered.
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {
    public static void register(Context context) {
        Log.i("agoo", "Honor push channel is not in this build: not registered");
    }
}
