package com.qiniu.upd.module_worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.webkit.WebView;

import com.qiniu.upd.base.manager.SafelyRestartManager;
import com.qiniu.upd.feature_web.WebActivity;
import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSettings;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StandInServer;

/** The main screen's actions, each started on WorkerActivity as the user would (issue 7). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WorkerActivityTest {
    private static final String UPNP_HELP = "https://help.vendor.example/issue/upnp.html";

    /** The device accepts the battery exemption asked for on the screen the app opened, and the user comes back. */
    private static void acceptBatteryExemption(AppHost host) {
        shadowOf(host.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(host.app.getPackageName(), true);
        host.comeBack();
    }

    @Test
    public void firstStartRunsThePermissionChainThenTheGuidanceDialogsTheFloatingWindowAndTheUpnpPage() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost();
        host.awaitNode();
        assertTrue(host.screen().contains("[system screen] android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:com.qiniu.upd.app"));
        acceptBatteryExemption(host);
        host.answerPermissions(true);

        // With the chain done and the node registered, the guidance answer (stand-in data) drives the prompts.
        host.awaitShown("辅助功能");
        List<StandInServer.Request> asked = StandIn.get().received("agent.example", "/v1/appguidance");
        assertEquals(1, asked.size());
        String body = new String(asked.get(0).body, StandardCharsets.UTF_8);
        assertTrue(body, body.startsWith("{\"nodeId\":\"dzg") && body.contains("\"channelName\":\"dzg\""));
        assertTrue(asked.get(0).headers.get("Authorization").get(0).startsWith("Qiniu "));
        host.click("取消");
        host.awaitShown("通知访问权限");
        host.click("取消");
        host.awaitShown("扫码绑定，开始获得收益");
        assertTrue(host.shows("iv_picture"));
        host.click("知道了");
        host.awaitShown("提升收益：开启UPnP");
        host.click("取消");
        host.services.await(SafelyRestartManager.INSTANCE::isCreated);

        // The "configUPnP" template turned on the UPNP row; it opens the help page in WebActivity.
        host.comeBack();
        host.screen();
        host.click(host.app.getString(R.string.open_upnp));
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = web.findViewById(com.qiniu.upd.feature_web.R.id.webView);
        assertEquals(UPNP_HELP, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "UPnP 教程");
        androidx.appcompat.widget.Toolbar toolbar = web.findViewById(com.qiniu.upd.feature_web.R.id.toolbar);
        assertEquals("UPnP 教程", toolbar.getTitle().toString());
        host.stop();
    }
}
