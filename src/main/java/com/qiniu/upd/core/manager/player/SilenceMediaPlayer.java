/*
 * Loops a bundled raw resource at zero volume through MediaPlayer. start stores the context, sets
 * isStarted and calls tryPlay. tryPlay builds a player, attaches listeners and prepares it
 * asynchronously. stop clears the flag, then stops and releases any player.
 */
package com.qiniu.upd.core.manager.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.qiniu.logger.Logger;
import com.qiniu.upd.core.R;

public class SilenceMediaPlayer implements ISilencePlayer {

    public boolean logNeed = false;

    private MediaPlayer mediaPlayer = null;
    private boolean isStarted = false;
    private Context context = null;

    @Override
    public void start(Context context) {
        this.context = context;
        isStarted = true;
        tryPlay();
    }

    @Override
    public void stop() {
        isStarted = false;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void tryPlay() {
        if (!isStarted) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            // Builds an android.resource URI from the package name and the resource id. If setting
            // the source fails, tryPlay returns without preparing.
            Uri videoUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kl);

            mediaPlayer.setDataSource(context, videoUri);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (mediaPlayer != null) {
            // Both listeners return true to mark the event as handled.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Logger.info("keep alive player onError -" + what + " " + extra);
                return true;
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                Logger.info("keep alive player OnInfo -" + what + " " + extra);
                return true;
            });
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnPreparedListener(mp -> {
                Logger.info("keep alive player onPrepared -");
                // Prevents playback when stop ran while prepareAsync was still pending.
                if (isStarted) mp.start();
            });
        }


        try {
            if (mediaPlayer != null) {
                mediaPlayer.prepareAsync();
            } else {
                throw new AssertionError();
            }
        } catch (Exception e) {
            Logger.info("keep alive player onError -" + e.getMessage());
            e.printStackTrace();
        }
    }


}
