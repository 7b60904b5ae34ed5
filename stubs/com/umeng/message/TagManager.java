// Stand-in for U-Push's tag manager (PushAgent.getTagManager): tags live on the push server, which this build
// does not reach, so every request reports that it was not applied.
package com.umeng.message;

import java.util.Arrays;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean isSuccess, String result);
    }

    public void addTags(TCallBack callBack, String... tags) {
        callBack.onMessage(false, "no push service: tags " + Arrays.toString(tags) + " not added");
    }
}
