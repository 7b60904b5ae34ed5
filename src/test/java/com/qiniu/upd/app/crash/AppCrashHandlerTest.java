/*
 * Checks that once AppHost has started the app, AppCrashHandler is the default uncaught-exception
 * handler. When a thread dies, the handler must log the exception with its stack and cause, then
 * pass it on to the handler it replaced. Through reflection, the private mDefaultHandler is
 * swapped for a recorder so the exception is captured instead of reaching the real previous
 * handler. The original is put back in finally.
 */
package com.qiniu.upd.app.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qiniu.upd.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppCrashHandlerTest {
    @Test
    public void logsAnUncaughtExceptionWithItsStackAndHandsItOn() throws Exception {
        AppHost host = new AppHost();
        // From Java, the Kotlin companion's getInstance is reached through Companion.
        AppCrashHandler handler = AppCrashHandler.Companion.getInstance();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        // Saved so that it can be restored, which keeps the process's original handler chain for
        // later code.
        Object previous = ReflectionHelpers.getField(handler, "mDefaultHandler");
        List<Throwable> handedOn = new ArrayList<>();
        ReflectionHelpers.setField(handler, "mDefaultHandler", (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom", new ArithmeticException("cause"));
            });
            // The exception is uncaught in the new thread, and the default handler runs on that
            // thread before it ends, so join returns only after the handler has finished.
            crashing.start();
            crashing.join();
        } finally {
            ReflectionHelpers.setField(handler, "mDefaultHandler", previous);
            host.stop();
        }
        // The thrown exception itself, not a wrapper, reached the previous handler.
        assertTrue(handedOn.get(0).getMessage().equals("boom"));
        // One log line must hold the marker, the exception type and message, a stack frame from
        // this test class, and the cause.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("[AppCrashHandler]")
                && l.msg.contains("java.lang.IllegalStateException") && l.msg.contains("boom")
                && l.msg.contains("at com.qiniu.upd.app.crash.AppCrashHandlerTest") && l.msg.contains("ArithmeticException: cause")));
    }
}
