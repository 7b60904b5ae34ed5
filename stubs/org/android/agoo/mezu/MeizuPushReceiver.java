// Stand-in for the Umeng agoo Meizu channel's MeizuPushReceiver: the Meizu push channel is not part of this build,
// so a Meizu push intent that arrives is only logged.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("agoo", "Meizu push intent " + intent.getAction() + " not handled: no Meizu channel in this build");
    }
}
