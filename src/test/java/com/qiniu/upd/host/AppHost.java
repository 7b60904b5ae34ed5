/*
 * Starts the app's real launcher activity under Robolectric and lets a test act as the user. The
 * constructor runs in a fixed order. It starts the StandInServer, writes ANDROID_ID, and clears
 * the process-wide statics an earlier run left behind. Only then does it create the application,
 * apply the screen and Wi-Fi, register the services with ServiceHost, and create the activity. The
 * helpers read the shown texts, find and tap views, answer permission requests and advance
 * main-looper time. Each action ends with services.drive(), so the service starts and posted work
 * it causes have settled before the test checks anything. stop() closes everything and resets the
 * statics that would otherwise carry into the next test.
 */
package com.qiniu.upd.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.work.impl.WorkManagerImpl;

import com.qiniu.logger.Logger;
import com.qiniu.upd.base.manager.LogFileUploader;
import com.qiniu.upd.base.manager.swith.SwitchEnvHelper;
import com.qiniu.upd.core.AgentService;
import com.qiniu.upd.core.UPDService;
import com.qiniu.upd.sdk.Jarvis;
import com.qiniu.upd.sdk.JarvisState;
import com.qiniu.upd.sdk.NodeState;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part of starting the app under Robolectric: the device's ANDROID_ID, the stand-in server,
 * the services' processes (ServiceHost), and the launcher that starts the launcher activity. The app
 * itself (its manifest, its Application class) is the real one. The test class has to be
 * {@code @LazyApplication(LazyLoad.ON)}, so that the app starts here, on a device that has its id.
 */
public class AppHost {
    /** The device's ANDROID_ID (a device without one makes the app ask for a virtual id first). */
    public static final String ANDROID_ID = "5f2c9a1b7e3d4c60";

    /** The device's screen (a phone's, tall enough for the whole operation menu). */
    public static final String SCREEN = "w393dp-h851dp-port-xxhdpi";

    /**
     * The Robolectric application. It is fetched only after the statics are reset, because
     * fetching it is what creates it.
     */
    public final Application app;
    /**
     * Hosts UPDService and AgentService; every helper that acts drives it afterwards.
     */
    public final ServiceHost services;
    /**
     * The launcher activity, already resumed and visible. screen, click, shows and
     * answerPermissions all read its window.
     */
    public final Activity activity;
    /**
     * Kept so that comeBack and stop can move the same activity through later lifecycle steps.
     */
    private final ActivityController<? extends Activity> controller;

    public AppHost() throws Exception {
        this(ANDROID_ID);
    }

    /** The app on a device with another ANDROID_ID, so another node id (for a node's own stand-in answers). */
    public AppHost(String androidId) throws Exception {
        // Starts the server on the first AppHost of the JVM; later hosts reuse the same running
        // server.
        StandIn.get();
        // Written before RuntimeEnvironment.getApplication() below, which under lazy loading is
        // the point where the app is created and can first read the id.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, androidId);
        // WorkManager's instance lives with its process: this app starts without the one of an earlier app.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Both static slots are cleared, so WorkManager initialises anew for this app.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // So do the SDK's listeners and the env-switch callbacks: only this app's own register.
        ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Jarvis.class, "statusHolder"), "listeners")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(SwitchEnvHelper.class, "callbacks")).clear();
        // A run is a new process: what the app sets up once per process (the log sink, the log-task polling) starts afresh.
        Logger.logImpl = null;
        // With hasInit false, LogFileUploader's once-only setup runs again for this app.
        ReflectionHelpers.setStaticField(LogFileUploader.class, "hasInit", false);
        // And the updater's state: an earlier app's check may have ended mid-way with its process.
        ReflectionHelpers.setStaticField(com.qiniu.upd.bzcomp_updater.APPUpdater.class, "state", com.qiniu.upd.bzcomp_updater.APPUpdater.State.IDLE.INSTANCE);
        // So do FileProvider's roots, which hold the files folders of the run that first asked.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Under @LazyApplication(LazyLoad.ON) this call creates the Application, so its onCreate
        // runs here, after all the resets above.
        app = RuntimeEnvironment.getApplication();
        // Applied before the activity is built, so its layouts inflate for this phone screen.
        RuntimeEnvironment.setQualifiers(SCREEN);
        // Set before the services and the activity exist, so their first network check already
        // sees Wi-Fi.
        onWifi();
        // The service binders must be registered before the activity is created, because
        // Robolectric connects a bind only to a binder registered for its intent.
        services = new ServiceHost(UPDService.class, AgentService.class);
        // The launcher class is the one the manifest declares, so the test follows whatever the
        // app's manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The services the activity's creation starts and binds come up before their clients connect.
        controller = Robolectric.buildActivity(launcher, launch).create();
        services.drive();
        // The rest of the lifecycle runs only after drive(), so the activity's later callbacks
        // find the services its onCreate asked for already created.
        activity = controller.start().postCreate(null).resume().visible().get();
    }

    /** The device is on Wi-Fi (Robolectric's default network is a mobile one). */
    private void onWifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // The legacy NetworkInfo answers code that calls getActiveNetworkInfo, which keeps it on
        // the TYPE_WIFI path.
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Capabilities are attached to the active network for code that asks
        // getNetworkCapabilities.
        shadow.setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Callbacks registered before this point, such as during the Application's onCreate, are
        // told about the Wi-Fi capabilities directly.
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        }
    }

    /** Lets the app run until its node service reports the node running with its stage and remark. */
    public void awaitNode() {
        // All three conditions must hold together: SDK running, node state past IDLE, and a
        // non-empty remark. A running SDK with an empty remark keeps waiting, up to ServiceHost's
        // 10 s limit.
        services.await(() -> Jarvis.getJarvisState() == JarvisState.RUNNING
                && Jarvis.getNodeState() != NodeState.IDLE && !TextUtils.isEmpty(Jarvis.getNodeRemark()));
        // A last drive runs whatever the final state change posted, so the screen reflects it.
        services.drive();
    }

    /** Closes the screen, stops the node and the services, as the end of the run. */
    public void stop() {
        // The activity is closed first, so its unbinds and stops are queued before the node and
        // the services go down.
        controller.pause().stop().destroy();
        Jarvis.stop(app);
        // stopAll both queues the stops and drives them, so each service's onDestroy has run
        // before the statics below are reset.
        services.stopAll();
        // The run ends with its process, and the SDK's node state with it: the next test's process starts afresh.
        Object holder = ReflectionHelpers.getStaticField(Jarvis.class, "statusHolder");
        // Reset after the services are gone, so nothing running can write them back.
        ReflectionHelpers.setField(holder, "nodeState", NodeState.IDLE);
        ReflectionHelpers.setField(holder, "status", JarvisState.IDLE);
        // So do the clone's state, its once-per-process prompt flag and the floating window.
        ReflectionHelpers.setField(com.qiniu.upd.module_worker.appclone.AppCloneInstallUtil.INSTANCE, "hasTipShowAppCloneDialog", false);
        // (its refresh throttle too: Robolectric's clock starts again at the same time in the next run)
        ReflectionHelpers.setField(com.qiniu.upd.module_worker.appclone.AppCloneInstallUtil.INSTANCE, "lastRefreshAppCloneInfo", 0L);
        // The values are copied into the instance the util already holds rather than replacing it,
        // so anything holding that object sees the defaults too.
        com.qiniu.upd.module_worker.appclone.AppCloneState clone = com.qiniu.upd.module_worker.appclone.AppCloneInstallUtil.INSTANCE.getAppCloneState();
        for (java.lang.reflect.Field field : clone.getClass().getDeclaredFields()) {
            // Each field gets the value from a freshly built AppCloneState, which is its default.
            ReflectionHelpers.setField(clone, field.getName(), ReflectionHelpers.getField(new com.qiniu.upd.module_worker.appclone.AppCloneState(), field.getName()));
        }
        ReflectionHelpers.setField(com.qiniu.upd.base.manager.SafelyRestartManager.INSTANCE, "view", null);
        // And the permission fragment that the chain may have left waiting on this run's activity.
        com.qiniu.qpermission.QPermissionUtil.INSTANCE.setPermissionFragment(null);
    }

    /**
     * What the screen shows: the texts of the activity's window, then those of each open dialog, then the
     * system screens the app opened over them (which Robolectric does not show, only records).
     */
    public List<String> screen() {
        // The order is fixed: a bracketed header with the activity's class name, its texts
        // indented by two spaces, then one "[dialog]" block per showing dialog.
        List<String> lines = new ArrayList<>();
        lines.add("[" + activity.getClass().getSimpleName() + "]");
        texts(activity.getWindow().getDecorView(), lines, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                lines.add("[dialog]");
                texts(dialog.getWindow().getDecorView(), lines, "  ");
            }
        }
        // This loop consumes Robolectric's queue of started activities. After screen() runs, those
        // starts can no longer be read with getNextStartedActivity, and this includes the call
        // inside click's error message.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The app's own activities are dropped. Implicit intents with no component, and those
            // for another package, are listed. For example, an action-only intent gives "[system
            // screen] " followed by its action.
            if (started.getComponent() == null || !app.getPackageName().equals(started.getComponent().getPackageName())) {
                lines.add("[system screen] " + started.getAction() + (started.getData() == null ? "" : " " + started.getData()));
            }
        }
        return lines;
    }

    /**
     * The user taps the shown view (of the activity's window or an open dialog) whose text, or whose id's
     * name, is the given one: the tap lands on it or on the clickable view around it (a list row).
     */
    public void click(String textOrId) {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Inserting each at index 0 reverses the order, so the most recently shown dialog is
            // searched first. The activity comes last, so a dialog's view wins when both show the
            // same text.
            if (dialog.isShowing()) windows.add(0, dialog.getWindow().getDecorView());
        }
        windows.add(activity.getWindow().getDecorView());
        for (View window : windows) {
            View found = find(window, textOrId);
            // Climbs to the nearest clickable ancestor, such as a list row around its text. If
            // none is clickable, the climb stops at the window's root, whose parent is not a View,
            // and the tap goes there.
            while (found != null && !found.isClickable() && found.getParent() instanceof View) {
                found = (View) found.getParent();
            }
            if (found != null) {
                found.performClick();
                // The tap's effects are driven here, so the caller can check the result right
                // after.
                services.drive();
                return;
            }
        }
        // Fails with the whole screen dump, so a wrong name shows what was actually there.
        throw new AssertionError("nothing shown named " + textOrId + ": " + screen());
    }

    /** Whether a view with that text, or id name, is shown (in the activity's window or an open dialog). */
    public boolean shows(String textOrId) {
        // Only shown views count; find skips hidden subtrees.
        if (find(activity.getWindow().getDecorView(), textOrId) != null) return true;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), textOrId) != null) return true;
        }
        return false;
    }

    /** Lets the app run until a view with that text, or id name, shows. */
    public void awaitShown(String textOrId) {
        try {
            services.await(() -> shows(textOrId));
        } catch (AssertionError e) {
            // await throws its AssertionError after 10 s. This rethrows it with the screen dump
            // and keeps the original as the cause.
            throw new AssertionError(textOrId + " not shown: " + screen(), e);
        }
    }

    private View find(View view, String textOrId) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return null;
        // Ids at or below 0x7f000000, including the small ones View.generateViewId hands out, are
        // not looked up. Only ids in that upper range are resolved to an entry name.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000
                && textOrId.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
        // Matching is exact and case-sensitive. The search is depth-first with a parent tested
        // before its children, so the first match in tree order is returned.
        if (view instanceof TextView && textOrId.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user comes back to the app from the screen it opened (the activity stops and resumes). */
    public void comeBack() {
        // Goes through onRestart, as when the user returns from another activity, not through a
        // fresh create.
        controller.pause().stop().restart().start().resume();
        services.drive();
    }

    /** The user answers the app's last runtime-permission request. */
    public void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same answer; a mixed grant cannot be expressed here.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        // Granting at the app level makes later checkSelfPermission calls agree. Denying revokes
        // nothing that was granted before.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result goes straight to the activity's callback with the recorded request code, as
        // the system would deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        services.drive();
    }

    /** Time passes on the main thread (the app's delays). */
    public void passTime(int millis) {
        // Advances the main looper's clock and runs the tasks that come due. For example,
        // passTime(1500) runs a task posted with a 1000 ms delay but not one posted with 2000 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        services.drive();
    }

    /** The shown texts under view, one line each; a list row is one line. */
    private void texts(View view, List<String> lines, String indent) {
        if (!view.isShown()) {
            return;
        }
        // A RecyclerView's children are only the row views currently attached, not every adapter
        // item. Each row's texts are joined on one line, so texts "A" and "B" in the first row
        // give "row 0: A | B".
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                // The row's own texts are collected with no indent, because they are joined into a
                // single line.
                texts(list.getChildAt(i), row, "");
                lines.add(indent + "row " + i + ": " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), lines, indent);
            }
        } else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            // A TextView with an id is prefixed with its entry name, such as "title: ", so the id
            // can be passed to click or shows.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            lines.add(indent + id + ((TextView) view).getText());
        }
    }
}
