/*
 * Exercises AgentLoader.loadAPK, with NodeIDUtil.nodeID choosing which jarvis config the server
 * data returns. An installed plug-in lives under the app's upd directory in a folder named by its
 * md5, which holds the apk and an unzip folder. The md5 in use is kept under the key md5 in the
 * upd SharedPreferences. Downloads are counted as requests under cdn.example/agent/, which shows
 * whether a load fetched the file or reused the installed one.
 */
package com.qiniu.upd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.qiniu.upd.core.util.NodeIDUtil;
import com.qiniu.upd.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** AgentLoader.loadAPK against the jarvis config and plug-in file of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AgentLoaderTest {
    /**
     * The md5 of the plug-in that node-1's config offers; it names both the folder and the apk
     * file inside it.
     */
    private static final String MD5 = "1182bab650c39d5c1be73267e75069d0";
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;
    private File base;

    @Before
    public void setUp() throws Exception {
        // Only the call's side effect is wanted; its result is not used.
        StandIn.get();
        sp = app.getSharedPreferences("upd", Context.MODE_PRIVATE);
        base = app.getDir("upd", Context.MODE_PRIVATE);
    }

    private static int downloads() throws Exception {
        return StandIn.count("cdn.example", "/agent/");
    }

    @Test
    public void md5LeavingThePluginDirIsRefused() throws Exception {
        // This node's config carries an md5 that loadAPK must refuse. It returns null before any
        // download and saves no md5.
        NodeIDUtil.nodeID = "node-bad-md5";
        int before = downloads();
        assertNull(AgentLoader.getInstance().loadAPK(app));
        assertEquals(before, downloads());
        assertEquals("", sp.getString("md5", ""));
        // No file named outside may appear in the directory that holds upd.
        assertFalse(new File(base.getParentFile(), "outside").exists());
    }

    @Test
    public void newPluginReplacesOlderOnesAndIsFetchedOnce() throws Exception {
        NodeIDUtil.nodeID = "node-1";
        // The old file, the old folder and the saved md5 make up an earlier install; after the
        // load only the new plug-in's folder may remain in base.
        File oldFile = new File(base, "0ld");
        assertTrue(oldFile.createNewFile());
        File oldDir = new File(base, "0lder/unzip");
        assertTrue(oldDir.mkdirs());
        sp.edit().putString("md5", "0ld").commit();
        int before = downloads();

        assertNotNull(AgentLoader.getInstance().loadAPK(app));
        assertEquals(MD5, sp.getString("md5", ""));
        assertTrue(new File(base, MD5 + "/" + MD5 + ".apk").isFile());
        assertTrue(new File(base, MD5 + "/unzip/assets/agent.txt").isFile());
        assertFalse(oldFile.exists());
        assertFalse(new File(base, "0lder").exists());
        // Exactly one download for this install.
        assertEquals(before + 1, downloads());

        // Installed: the next load takes the cached plug-in without fetching it again.
        assertNotNull(AgentLoader.getInstance().loadAPK(app));
        assertEquals(before + 1, downloads());
    }

    @Test
    public void failedUpdateKeepsTheInstalledPlugin() throws Exception {
        NodeIDUtil.nodeID = "node-1";
        assertNotNull(AgentLoader.getInstance().loadAPK(app));
        // The server announces a new version whose file is missing from the CDN.
        File conf = new File(StandIn.get().dataDir, "updconf.example/v1/jarvisconf/node-update-fails.json");
        // The file is named after the node ID, so switching nodeID below makes the loader read
        // this config.
        Files.write(conf.toPath(), ("{\"name\": \"jarvis\", \"ttl\": 60, \"apps\": {\"pluginapk\": {\"alter\": "
                + "{\"url\": \"https://cdn.example/agent/missing.apk\", \"type\": \"apk\", "
                + "\"md5\": \"22222222222222222222222222222222\"}}}}").getBytes(StandardCharsets.UTF_8));
        try {
            NodeIDUtil.nodeID = "node-update-fails";
            assertNotNull(AgentLoader.getInstance().loadAPK(app));
            // The preference still names the installed md5, so the failed download replaced
            // nothing.
            assertEquals(MD5, sp.getString("md5", ""));
        } finally {
            // Deleting in finally keeps this config out of the data directory even when an
            // assertion fails.
            conf.delete();
        }
    }
}
