/*
 * Keeps an AudioTrack streaming silence by writing a zero-filled 4096-byte buffer every 40 ms from
 * one scheduled thread. startInner builds the 44.1 kHz stereo 16-bit track when none exists, then
 * starts it and the write loop. stop ends the loop, then stops and releases the track, so the next
 * start builds a new one.
 */
package com.qiniu.upd.core.manager.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.qiniu.logger.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SilenceAudioTrackPlayer implements ISilencePlayer {

    private static final int DEFAULT_SAMPLE_RATE = 44100; // 44.1kHz
    private static final int DEFAULT_CHANNEL_LAYOUT = AudioFormat.CHANNEL_OUT_STEREO; // 立体声
    private static final int DEFAULT_SAMPLE_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 16-bit PCM
    private ScheduledExecutorService scheduler;
    private AudioTrack audioTrack = null;
    /**
     * Guards startInner so a second start without a stop creates no extra track or write loop.
     */
    private boolean isPlaying = false;
    private int loopCount = 0;
    private ByteBuffer audioFrame = null;

    private void startInner() {
        if (isPlaying) {
            return;
        }
        if (audioTrack == null) {

            int bufferSize = AudioTrack.getMinBufferSize(DEFAULT_SAMPLE_RATE,
                    DEFAULT_CHANNEL_LAYOUT, DEFAULT_SAMPLE_FORMAT);
            // API 23 and later use the builder with media usage attributes; older versions use the
            // legacy stream-type constructor. Both size the buffer at the format's minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(DEFAULT_SAMPLE_FORMAT)
                                .setSampleRate(DEFAULT_SAMPLE_RATE)
                                .setChannelMask(DEFAULT_CHANNEL_LAYOUT)
                                .build())
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes(bufferSize).build();
            } else {
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_LAYOUT, DEFAULT_SAMPLE_FORMAT, bufferSize,
                        AudioTrack.MODE_STREAM);
            }
        }
        audioTrack.play();
        isPlaying = true;
        // ByteBuffer.allocate fills with zeros, which is silence in 16-bit PCM. 4096 bytes is 1024
        // stereo frames, about 23 ms at 44.1 kHz.
        audioFrame = ByteBuffer.allocate(4096);

        scheduler = Executors.newSingleThreadScheduledExecutor();
        //每 1/25 发送一次
        scheduler.scheduleAtFixedRate(() -> {
            if (audioTrack != null) {
                // 想AudioTrack写入一帧音频数据
                ((Buffer) audioFrame).clear();
                int ret = audioTrack.write(audioFrame, audioFrame.limit(), AudioTrack.WRITE_NON_BLOCKING);
                loopCount++;
                // At 40 ms per tick, 12000 ticks is 480 s, so the write result is logged every 8
                // minutes.
                if (loopCount % 12000 == 0) {
                    Logger.info("audioTrack write aframe " + ret);
                }
                // Wraps the counter well before int overflow; only the logging modulo depends on
                // it.
                if (loopCount >= Integer.MAX_VALUE - 10000) {
                    loopCount = 0;
                }
            }

        }, 0, 40, TimeUnit.MILLISECONDS);
    }

    /**
     * Exceptions from building or starting the track are printed and not rethrown.
     */
    @Override
    public void start(Context context) {
        try {
            startInner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // Clearing the flag lets a later start rebuild. The write loop is shut down before the
        // track is stopped and released.
        isPlaying = false;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        audioTrack = null;
    }
}
