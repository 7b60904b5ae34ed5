/*
 * Drives WorkerActivity end to end under Robolectric. Each test builds an AppHost, waits for the
 * node with awaitNode, acts as the user through clicks, system-screen answers and comeBack, checks
 * the dialogs, rows, started intents, logs and requests StandIn received, and ends with host.stop.
 * The StandIn server from StandIn.get keeps its request log across tests, so counts are read
 * before an action and compared as that baseline plus one. Dialogs are read from
 * ShadowDialog.getLatestDialog and started activities from the application shadow's queue.
 * Background work is waited on through host.services.await, drive or passTime.
 */
package com.qiniu.upd.module_worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qiniu.qassists.server.QAssistAccessibilityService;
import com.qiniu.store.QStore;
import com.qiniu.upd.base.APPConfig;
import com.qiniu.upd.core.util.SPUtils;
import com.qiniu.upd.sdk.Jarvis;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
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

/** The main screen's actions, each started on WorkerActivity as the user would. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WorkerActivityTest {
    /**
     * Help page the UPNP row must open; compared with the last URL the WebActivity's WebView
     * loaded.
     */
    private static final String UPNP_HELP = "https://help.vendor.example/issue/upnp.html";

    /** The device accepts the battery exemption asked for on the screen the app opened, and the user comes back. */
    private static void acceptBatteryExemption(AppHost host) {
        shadowOf(host.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(host.app.getPackageName(), true);
        host.comeBack();
    }

    @Test
    public void firstStartRunsThePermissionChainThenTheGuidanceDialogsTheFloatingWindowAndTheUpnpPage() throws Exception {
        // Settings.canDrawOverlays reports true for the whole test, so the floating-window step
        // needs no overlay grant.
        ShadowSettings.setCanDrawOverlays(true);
        // Baseline taken before the app starts: because StandIn's log outlives one test, only the
        // request above this count belongs to this run.
        int before = StandIn.count("agent.example", "/v1/appguidance");
        AppHost host = new AppHost();
        host.awaitNode();
        // The first step of the chain is the battery-optimization request for the app's own
        // package, recorded by the host as a system screen.
        assertTrue(host.screen().contains("[system screen] android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:com.qiniu.upd.app"));
        acceptBatteryExemption(host);
        host.answerPermissions(true);

        // With the chain done and the node registered, the guidance answer (stand-in data) drives the prompts.
        host.awaitShown("辅助功能");
        // Exactly one guidance request is made in this run, and it sits at index before because
        // earlier requests stay in the received list in order.
        List<StandInServer.Request> asked = StandIn.get().received("agent.example", "/v1/appguidance");
        assertEquals(before + 1, asked.size());
        StandInServer.Request request = asked.get(before);
        String body = new String(request.body, StandardCharsets.UTF_8);
        // The JSON body must begin with the node id and name the channel, and the request must
        // carry an Authorization header in the token form checked here.
        assertTrue(body, body.startsWith("{\"nodeId\":\"dzg") && body.contains("\"channelName\":\"dzg\""));
        assertTrue(request.headers.get("Authorization").get(0).startsWith("Qiniu "));
        // The prompts come in a fixed order, each shown only after the previous one is dismissed:
        // accessibility, notification access, the scan-to-bind dialog with its QR image, then the
        // UPnP prompt.
        host.click("取消");
        host.awaitShown("通知访问权限");
        host.click("取消");
        host.awaitShown("扫码绑定，开始获得收益");
        assertTrue(host.shows("iv_picture"));
        host.click("知道了");
        host.awaitShown("提升收益：开启UPnP");
        // The description's link opens in the app's web page.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tvTip);
        // The link is a ClickableSpan over the words 查看教程; getSpans at their start offset finds
        // it, and calling onClick directly acts as the tap.
        Spanned text = (Spanned) tip.getText();
        int at = text.toString().indexOf("查看教程");
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(tip);
        Intent link = shadowOf(host.app).getNextStartedActivity();
        // The intent is printed on failure, and a null component gives a null class name, so the
        // check fails with a readable message instead of a NullPointerException.
        assertEquals(link.toString(), WebActivity.class.getName(), link.getComponent() == null ? null : link.getComponent().getClassName());
        host.click("取消");
        // The error-answer test expects SafelyRestartManager to stay uncreated, so waiting for it
        // here ties its creation to the guidance answer.
        host.services.await(SafelyRestartManager.INSTANCE::isCreated);

        // The "configUPnP" template turned on the UPNP row; it opens the help page in WebActivity.
        host.comeBack();
        host.screen();
        host.click(host.app.getString(R.string.open_upnp));
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The recorded intent is replayed into a real WebActivity, which must load the help URL
        // from it and retitle its toolbar from the page title passed to its WebChromeClient.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = web.findViewById(com.qiniu.upd.feature_web.R.id.webView);
        assertEquals(UPNP_HELP, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "UPnP 教程");
        androidx.appcompat.widget.Toolbar toolbar = web.findViewById(com.qiniu.upd.feature_web.R.id.toolbar);
        assertEquals("UPnP 教程", toolbar.getTitle().toString());
        host.stop();
    }

    @Test
    public void bindRowAndQrIconShowTheNodeIdAsADecodableQrCode() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        // The QR content is the configured prefix followed by the node id, and the bind row and
        // the QR icon must both show this same code.
        String expected = APPConfig.INSTANCE.getQR_CODE_PREFIX() + Jarvis.getNodeID();
        host.click(host.app.getString(R.string.bind_dev));
        assertEquals(expected, shownQrCode());
        host.click("ivClose");
        // The second check reads whichever dialog is latest after ivQCode is clicked, so a dialog
        // left from the bind row would give a stale answer.
        host.click("ivQCode");
        assertEquals(expected, shownQrCode());
        host.stop();
    }

    /**
     * Decodes the QR image of the latest dialog with ZXing: the ARGB pixels go into a luminance
     * source, HybridBinarizer turns it into black and white, and QRCodeReader reads the text. It
     * throws NotFoundException when it finds no code, and ClassCastException when the drawable is
     * not a BitmapDrawable, either of which fails the test.
     */
    private static String shownQrCode() throws Exception {
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qrcode);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Offset 0 and stride equal to the width pack the rows end to end: for a 300 by 300 bitmap
        // the array holds 90000 ints and row y starts at index y*300.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void permissionRowsOpenTheSystemScreensAndLeaveOnceGranted() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        host.screen();
        // Autostart: the vendor's autostart page where the device has one (Robolectric resolves the first one
        // named), else the app's details page.
        host.click(host.app.getString(R.string.auto_start));
        Intent autostart = shadowOf(host.app).getNextStartedActivity();
        assertTrue(autostart.getComponent() != null || Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(autostart.getAction()));
        host.click(host.app.getString(R.string.ignoring_battery));
        host.click(host.app.getString(R.string.permission_notify_access));
        host.click(host.app.getString(R.string.permission_accessibility));
        // screen() returns everything recorded so far; containsAll ignores order and extra lines,
        // so the three system screens opened by the clicks need only be present.
        List<String> opened = host.screen();
        assertTrue(opened.toString(), opened.containsAll(List.of(
                "[system screen] android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:com.qiniu.upd.app",
                "[system screen] android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                "[system screen] android.settings.ACCESSIBILITY_SETTINGS")));

        // The user grants them there and comes back.
        shadowOf(host.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(host.app.getPackageName(), true);
        // The grants are made where the app reads them: the PowerManager shadow, the
        // enabled_notification_listeners setting naming this package, and the enabled
        // accessibility services setting holding the flattened QAssistAccessibilityService
        // component.
        ContentResolver resolver = host.app.getContentResolver();
        Settings.Secure.putString(resolver, "enabled_notification_listeners", host.app.getPackageName() + "/.Listener");
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(host.app, QAssistAccessibilityService.class).flattenToString());
        host.comeBack();
        // After half a second of simulated time, the battery and notification rows are gone, the
        // accessibility row shows its already-open text, and the autostart row stays because
        // nothing granted it here.
        host.passTime(500);
        assertFalse(host.shows(host.app.getString(R.string.ignoring_battery)));
        assertFalse(host.shows(host.app.getString(R.string.permission_notify_access)));
        assertTrue(host.shows(host.app.getString(R.string.permission_accessibility_has_open)));
        assertTrue(host.shows(host.app.getString(R.string.auto_start)));

        // With accessibility on, the "自动开权限" prompt sends the permission-assist command to the node service.
        host.click("确认");
        // The permission-assist command is seen only through ShadowLog, so this check depends on
        // the exact log text sendCMD cmd_request_permission_assist.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendCMD cmd_request_permission_assist")));
        host.answerPermissions(false);
        // androidx keeps the last listener packages it read while the setting is unset (the next test's device).
        Settings.Secure.putString(resolver, "enabled_notification_listeners", "");
        // The empty put alone is not enough; this read is what replaces the listener packages
        // androidx holds, so the next test sees none enabled.
        androidx.core.app.NotificationManagerCompat.getEnabledListenerPackages(host.app);
        host.stop();
    }

    @Test
    public void cloneRowDownloadsTheCloneCheckedByMd5InstallsItThenOpensIt() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        acceptBatteryExemption(host);
        host.answerPermissions(true);
        host.comeBack();
        // The install prompt with btnOk appears only after the chain has finished and the clone
        // apk has been downloaded into the QStore cache under dzg-clone-2.apk.
        host.awaitShown("btnOk");
        File apk = new File(QStore.INSTANCE.getCachePath(host.app), "dzg-clone-2.apk");
        assertTrue(apk.exists());
        assertTrue(host.shows("安装分身"));
        host.click("btnOk");
        // Each poll drains the started-activity queue and keeps the ACTION_VIEW intent, since
        // other activities can be started before the installer; the one-element array lets the
        // lambda store it.
        Intent[] started = new Intent[1];
        host.services.await(() -> { for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) started[0] = next; }
            return started[0] != null; });
        Intent install = started[0];
        // The installer intent carries the package-archive MIME type and points at the cached apk
        // by file name.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("dzg-clone-2.apk"));

        // The clone is installed: the app opens it, and the row, now without its label, opens it too.
        PackageInfo clone = new PackageInfo();
        // Registering a PackageInfo with this package name and version code 2 in the
        // PackageManager shadow makes the clone look installed at the served version.
        clone.packageName = "com.ikongji.android.dzgclone";
        clone.setLongVersionCode(2);
        shadowOf(host.app.getPackageManager()).installPackage(clone);
        host.comeBack();
        // Discards started intents until one targets the clone's package, then waits for the
        // install label to leave the row.
        host.services.await(() -> { Intent next = shadowOf(host.app).getNextStartedActivity();
            return next != null && next.getComponent() != null && clone.packageName.equals(next.getComponent().getPackageName()); });
        host.services.await(() -> !host.shows("安装分身"));
        host.click(host.app.getString(R.string.app_clone));
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(clone.packageName, open.getComponent().getPackageName());
        host.stop();
    }

    @Test
    public void cloneWithAnotherMd5IsDeletedAndOffersNothing() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        // The clone config saved on an earlier run names another md5 than the apk now served.
        SPUtils.getInstance().put("config_dzg_clone",
                "{\"versionCode\": 2, \"url\": \"https://cdn.example/app/dzg-clone-2.apk\", \"md5\": \"0123456789abcdef0123456789abcdef\"}");
        int fetched = StandIn.count("cdn.example", "/app/dzg-clone-2.apk");
        acceptBatteryExemption(host);
        host.answerPermissions(true);
        host.comeBack();
        // Waiting on this log line, which reports that no prompt is needed, keeps the assertions
        // from running before the clone check has finished.
        host.services.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("[AppClone] 是否需求提示弹窗 false")));
        // Exactly one more download of the apk happens; that file is then gone from the cache, and
        // neither the install prompt nor the clone row is shown.
        assertEquals(fetched + 1, StandIn.count("cdn.example", "/app/dzg-clone-2.apk"));
        assertFalse(new File(QStore.INSTANCE.getCachePath(host.app), "dzg-clone-2.apk").exists());
        assertFalse(host.shows("btnOk"));
        assertFalse(host.shows(host.app.getString(R.string.app_clone)));
        host.stop();
    }

    @Test
    public void guidanceAnsweredWithAnErrorShowsNoPromptsNoTemplatesNoFloatingWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The server answers this run's guidance request with an error text (an exact-name data file wins over
        // appguidance.json).
        File error = new File(StandIn.get().dataDir, "agent.example/v1/appguidance");
        // The file is written before the AppHost starts so the first guidance request already gets
        // the error text, and the finally block removes it so later tests get the normal answer.
        Files.write(error.toPath(), "500 internal error".getBytes(StandardCharsets.UTF_8));
        try {
            StandInServer server = StandIn.get();
            int before = StandIn.count("agent.example", "/v1/appguidance");
            AppHost host = new AppHost();
            host.awaitNode();
            acceptBatteryExemption(host);
            host.answerPermissions(true);
            // Waits for exactly this run's guidance request, then lets a further second pass so
            // that any prompt the answer could trigger would already be on screen.
            host.services.await(() -> server.received("agent.example", "/v1/appguidance").size() == before + 1);
            host.passTime(1000);
            // With no usable answer none of the guidance effects happen, no accessibility prompt,
            // no UPNP row and no SafelyRestartManager, while the node still shows as running.
            assertFalse(host.shows("辅助功能"));
            assertFalse(host.shows(host.app.getString(R.string.open_upnp)));
            assertFalse(SafelyRestartManager.INSTANCE.isCreated());
            assertTrue(host.shows(host.app.getString(R.string.running)));
            host.stop();
        } finally {
            error.delete();
        }
    }

    @Test
    public void statusAreaFollowsTheNetworkAndTheService() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        // The ColorDrawable background of clPageBg carries the status color: #006BF8 while
        // running, and #EA382B both when offline and when paused on mobile data.
        View page = host.activity.findViewById(R.id.clPageBg);
        assertTrue(host.shows(host.app.getString(R.string.running)));
        assertEquals(Color.parseColor("#006BF8"), ((ColorDrawable) page.getBackground()).getColor());
        assertFalse(host.shows("llNetNotAvailable"));

        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        // Every registered NetworkCallback is told the active network was lost, and drive runs the
        // queued work so the status area repaints.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(network);
        host.services.drive();
        assertTrue(host.shows(host.app.getString(R.string.node_offline)));
        assertEquals(Color.parseColor("#EA382B"), ((ColorDrawable) page.getBackground()).getColor());
        assertTrue(host.shows("llNetNotAvailable"));
        // While offline, the status area also shows the node remark read from Jarvis.
        assertTrue(host.shows(Jarvis.getNodeRemark()));

        // A capabilities change to a cellular network moves the status to paused on mobile data,
        // which keeps the alert color but hides the no-network bar.
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onCapabilitiesChanged(network, mobile);
        host.services.drive();
        assertTrue(host.shows(host.app.getString(R.string.paused_net_mobile)));
        assertEquals(Color.parseColor("#EA382B"), ((ColorDrawable) page.getBackground()).getColor());
        assertFalse(host.shows("llNetNotAvailable"));

        // The node service stops: the state is repainted as not running.
        Jarvis.stop(host.app);
        host.services.await(() -> host.shows(host.app.getString(R.string.not_running)));
        host.stop();
    }

    @Test
    public void backKeySendsTheAppHomeInsteadOfFinishing() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        host.screen();
        // onKeyDown must consume the back key, start a HOME intent and leave the activity
        // unfinished, so the app goes to the background instead of closing.
        assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(host.app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(host.activity.isFinishing());
        host.stop();
    }
}
