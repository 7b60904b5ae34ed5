// Stand-in for the Umeng agoo Huawei push channel's HuaWeiRegister: that vendor channel is not part of this build,
// so registering only logs that no Huawei channel was registered.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        Log.i("agoo", "Huawei push channel is not in this build: not registered");
    }
}
