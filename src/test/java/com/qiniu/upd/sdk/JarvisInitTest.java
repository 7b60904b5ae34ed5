/*
 * Checks how Jarvis.init builds the node id from the ANDROID_ID secure setting and the prefix and
 * suffix in JarvisConfig. Each test writes an ANDROID_ID, calls init and reads the result back
 * with Jarvis.getNodeID. setUp resets the static NodeIDUtil.nodeID so an id computed by an earlier
 * test cannot carry over.
 */
package com.qiniu.upd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.qiniu.upd.core.util.DeviceUtils;
import com.qiniu.upd.core.util.NodeIDUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JarvisInitTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NodeIDUtil.nodeID = "";
    }

    /**
     * Only the prefix and suffix are set; every other config field keeps its default.
     */
    private static JarvisConfig config(String prefix, String suffix) {
        JarvisConfig c = new JarvisConfig();
        c.nodeIDPrefix = prefix;
        c.nodeIDSuffix = suffix;
        return c;
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void nodeIdIsPrefixedStableAndEndsWithSuffix() {
        setAndroidId("5f2c9a1b7e3d4c60");
        Jarvis.init(app, config("ab1", ""));
        String plain = Jarvis.getNodeID();
        assertEquals(Jarvis.NODE_ID_LENGTH, plain.length());
        assertTrue(plain.startsWith("ab1"));

        Jarvis.init(app, config("ab1", "xyz"));
        String withSuffix = Jarvis.getNodeID();
        // With suffix xyz the expected id is the plain id's first 29 characters followed by xyz,
        // 29 + 3 = 32 characters, so the suffix replaces the tail.
        assertEquals(plain.substring(0, 29) + "xyz", withSuffix);

        // The same prefix with another ANDROID_ID must give a different id, which shows the device
        // id feeds into it.
        setAndroidId("0a0a0a0a0a0a0a0a");
        Jarvis.init(app, config("ab1", ""));
        assertTrue(!plain.equals(Jarvis.getNodeID()));
    }

    @Test
    public void zeroedAndroidIdNeedsAVirtualId() {
        setAndroidId("0000000000000000");
        Jarvis.init(app, config("ab1", ""));
        assertEquals("", Jarvis.getNodeID());

        // The test expects init to yield no node id for this ANDROID_ID, and a prefixed id of
        // NODE_ID_LENGTH once a virtual id has been created.
        DeviceUtils.createRandomVirtualID();
        Jarvis.init(app, config("ab1", ""));
        assertTrue(Jarvis.getNodeID().startsWith("ab1"));
        assertEquals(Jarvis.NODE_ID_LENGTH, Jarvis.getNodeID().length());
    }

    @Test
    public void emptyPrefixIsRefused() {
        setAndroidId("5f2c9a1b7e3d4c60");
        // An empty prefix makes init throw, and no node id is left behind afterwards.
        assertThrows(RuntimeException.class, () -> Jarvis.init(app, config("", "")));
        assertEquals("", Jarvis.getNodeID());
    }
}
