/*
 * Contract for a player that keeps silent audio going from start until stop.
 */
package com.qiniu.upd.core.manager.player;

import android.content.Context;

public interface ISilencePlayer {
    void start(Context context);

    void stop();
}
