/*
 * Keeps at most one silent player running. A remote strategy picks the player and is re-read every
 * 20 minutes on one background thread. Each tick uses the TV or the mobile strategy, and only a
 * changed value swaps players. release stops polling, stops the player and resets the strategy, so
 * a later start applies the config even if it is unchanged.
 */
package com.qiniu.upd.core.manager;

import android.content.Context;
import android.util.Log;

import com.qiniu.upd.core.manager.player.ISilencePlayer;
import com.qiniu.upd.core.manager.player.PlayerStrategy;
import com.qiniu.upd.core.manager.player.SilenceAudioTrackPlayer;
import com.qiniu.upd.core.manager.player.SilenceMediaPlayer;
import com.qiniu.upd.core.model.PlayerConfig;
import com.qiniu.upd.core.util.DeviceUtils;
import com.qiniu.upd.core.util.GsonUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SilencePlayerManager {

    /**
     * Read through the cached config path, so the last stored strategy is still used when a
     * request fails.
     */
    public static final String KEY_SILENCE_PLAYER = "key_silence_player";

    private static ISilencePlayer player = null;
    private static int currentStrategy = PlayerStrategy.NUll.strategy;
    private static ScheduledExecutorService scheduler = null;

    public static void release() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        currentStrategy = PlayerStrategy.NUll.strategy;
        if (player != null) {
            player.stop();
        }
        player = null;
    }

    public static void start(Context context) {
        // A second start while polling is already active is ignored.
        if (scheduler != null) {
            return;
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(() -> {
            PlayerConfig config = JarvisConfigManager.getConfigWithCache(KEY_SILENCE_PLAYER, PlayerConfig.class);
            Log.d("SilencePlayer", "SilencePlayer 配置方案" + GsonUtils.toJson(config));
            // A null config leaves the current player as it is until the next tick.
            if (config == null) {
                return;
            }
            int strategy;

            boolean isTV = DeviceUtils.isTvApp(context);
            if (isTV) {
                strategy = config.tvBoxPlayerStrategy;
            } else {
                strategy = config.mobilePlayerStrategy;
            }

            Log.d("SilencePlayer", "SilencePlayer 服务端配置方案" + strategy + "     currentStrategy " + currentStrategy);
            //方案没有变
            if (currentStrategy == strategy) {
                return;
            }

            // Recorded before any player is built. A value matching neither player stops the old
            // player, starts none, and is not retried while it stays the same.
            currentStrategy = strategy;
            if (player != null) {
                player.stop();
            }

            player = null;
            // 更换方案了
            if (currentStrategy == PlayerStrategy.MediaPlayer.strategy) {
                player = new SilenceMediaPlayer();
                player.start(context);
                return;
            }

            if (currentStrategy == PlayerStrategy.AudioTrack.strategy) {
                player = new SilenceAudioTrackPlayer();
                player.start(context);
                return;
            }
        }, 0, 20 * 60 * 1000, TimeUnit.MILLISECONDS);
    }
}
