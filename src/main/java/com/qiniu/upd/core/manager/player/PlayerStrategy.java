/*
 * Maps each player choice to the integer strategy code read from remote config.
 */
package com.qiniu.upd.core.manager.player;

public enum PlayerStrategy {
    NUll(0), MediaPlayer(1), AudioTrack(2);

    public final int strategy;

    PlayerStrategy(int strategy) {
        this.strategy = strategy;
    }
}
