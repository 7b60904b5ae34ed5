/*
 * Checks that SilencePlayerManager keeps the same silent-sound player object across a config
 * refresh while the strategy is unchanged, and switches to a SilenceMediaPlayer once the device
 * reports television mode. The test reaches the manager's private static fields "player" and
 * "scheduler" by reflection. refresh() pulls the scheduler's next task out of its queue and runs
 * it at once on the test thread, so no waiting on the real delay is needed. The order matters: the
 * app starts through AppHost, the node and the first player are awaited, and only then is the
 * refresh forced. The finally block puts the UI mode back and stops the host even when an
 * assertion fails.
 */
package com.qiniu.upd.core.manager;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.res.Configuration;

import com.qiniu.upd.core.manager.player.SilenceAudioTrackPlayer;
import com.qiniu.upd.core.manager.player.SilenceMediaPlayer;
import com.qiniu.upd.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SilencePlayerManagerTest {
    /**
     * Reads the live value on each call, so callers compare the object before and after a refresh.
     */
    private static Object player() {
        return ReflectionHelpers.getStaticField(SilencePlayerManager.class, "player");
    }

    /** The 20-minute config refresh, now. */
    private static void refresh() {
        Object service = ReflectionHelpers.getStaticField(SilencePlayerManager.class, "scheduler");
        // The field named e is taken as the executor that actually queues the work; the cast to
        // ScheduledThreadPoolExecutor is what exposes getQueue.
        ScheduledThreadPoolExecutor scheduler = ReflectionHelpers.getField(service, "e");
        // The head of the delay queue is the task due soonest, and this relies on that being the
        // refresh. On an empty queue, peek gives null and task.run() throws NullPointerException.
        RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
        // Removing the task first keeps it from also firing on its own schedule while the test
        // runs it by hand.
        scheduler.remove(task);
        task.run();
    }

    @Test
    public void keepsItsPlayerAcrossRefreshesAndChangesItWithTheStrategy() throws Exception {
        // The device plays the app's silent sound (Robolectric's player needs to be told it is playable).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        AppHost host = new AppHost();
        host.awaitNode();
        try {
            // UPDService started it on the config service's strategy for a phone (stand-in data: AudioTrack).
            host.services.await(() -> player() instanceof SilenceAudioTrackPlayer);
            Object playing = player();
            refresh();
            // This is an identity check, not equality: a refresh that brings the same strategy
            // must keep the existing player and not rebuild it.
            assertSame(playing, player());
            // The device becomes a TV: its strategy (MediaPlayer) applies at the next refresh.
            shadowOf(host.app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            refresh();
            // The failure message is the actual player's toString, so a failed run shows which
            // player was there instead.
            assertTrue(String.valueOf(player()), player() instanceof SilenceMediaPlayer);
        } finally {
            shadowOf(host.app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
            host.stop();
        }
    }
}
