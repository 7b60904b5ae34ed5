/*
 * Fetches an update configuration for this node over HTTPS. It first tries addresses from its own
 * DNS resolvers, then the system resolver. The "pluginapk" entry drives download, optional
 * decryption and unpacking of a plug-in APK into a per-MD5 folder under the app's private "upd"
 * directory. loadAPK runs the sequence: config, path checks, cleanup of a plain-file entry,
 * download and extract, recording the MD5 in SharedPreferences, deleting other folders, then
 * building a DexClassLoader. An "installed" marker file in a folder decides whether that plug-in
 * counts as ready.
 */
package com.qiniu.upd.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.dns.dns.DnsUdpResolver;
import com.qiniu.android.dns.dns.DohResolver;
import com.qiniu.logger.Logger;
import com.qiniu.upd.core.model.AppUpdInfo;
import com.qiniu.upd.core.model.Apps;
import com.qiniu.upd.core.model.JarvisUpdConf;
import com.qiniu.upd.core.model.TimeRange;
import com.qiniu.upd.core.util.DeviceUtils;
import com.qiniu.upd.core.util.DownLoadUtil;
import com.qiniu.upd.core.util.NodeIDUtil;
import com.qiniu.upd.core.util.ZipUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AgentLoader {
    private static final String SP_NAME = "upd";
    private static final String SP_TAG_MD5 = "md5";
    private static final String TAG = "AgentLoader";

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AgentLoader sInstance;
    /**
     * Holds the MD5 from the latest config that passed the path checks. It is set before
     * downloading, so it can differ from the MD5 that load actually uses.
     */
    public String currentRunningMD5 = "";

    private AgentLoader() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static AgentLoader getInstance() {
        if (sInstance == null) {
            synchronized (AgentLoader.class) {
                if (sInstance == null) {
                    sInstance = new AgentLoader();
                }
            }
        }

        return sInstance;
    }

    //<UpdateConfig, errorMsg>
    public static Pair<JarvisUpdConf, String> getJarvisUpdConf() {
        String hostPath = "https://updconf.example/v1/jarvisconf/" + NodeIDUtil.nodeID + "?devType=droid.A";

        // Null means the lookup failed, and the loop is skipped in favour of the host request.
        Record[] records = parseSelectorResolverIps(hostPath);
        if (records != null) {
            // getJarvisUpdConfWithIp returns a Pair for a non-200 status rather than throwing. The
            // loop moves to the next address only when an exception is thrown, such as a connect
            // failure or timeout.
            for (Record r : records) {
                try {
                    String ip = r.value;
                    URI hostUri = new URI(hostPath);
                    // Only the host in the URL is swapped for the resolved address, so path and
                    // query reach the server unchanged.
                    String ipPath = hostPath.replaceFirst(hostUri.getHost(), ip);
                    Logger.info("[updhttpdns] hostPath=" + hostPath + " ipPath=" + ipPath);
                    return getJarvisUpdConfWithIp(hostPath, ipPath);
                }catch (Exception e) {
                    Logger.info("[updhttpdns] reqInternal error: " + e.getMessage());
                    continue;
                }
            }
        }

        // Reached when DNS gave nothing or every address threw. The plain host URL then uses the
        // system resolver.
        Logger.info("[updhttpdns] reqInternal with host");
        try {
            return getJarvisUpdConfWithIp(hostPath, null);
        } catch (Exception e) {
            // Errors from the fallback come back as a null config with a message instead of an
            // exception, so loadAPK only checks for null.
            return new Pair<>(null, "getJarvisUpdConf " + e.getMessage());
        }
    }

    /**
     * Returns (config, "") on success or (null, message) on a non-200 status. Any other failure,
     * including a bad URL or a JSON parse error, is thrown as a RuntimeException wrapping the
     * cause.
     */
    public static Pair<JarvisUpdConf, String> getJarvisUpdConfWithIp(String hostPath, String ipPath) throws Exception {
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        Logger.info("AgentLoader-> - getJarvisUpdConf before");
        InputStream in = null;
        try {
            // Null also takes this branch, which is how the host fallback calls it.
            if (TextUtils.isEmpty(ipPath)) { //空字符串代表解析ip失败，降级不指定IP，使用动态解析
                url = new URL(hostPath);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                Logger.info("[updhttpdns] AgentLoader-> - getJarvisUpdConf hostPath=" + hostPath);
            } else { //指定ip访问
                url = new URL(ipPath);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                //设置hostname
                URI hostUri = new URI(hostPath);
                // The URL now holds a bare address, so the Host header carries the real name for
                // the server.
                httpURLConnection.setRequestProperty("Host", hostUri.getHost());
                if (httpURLConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
                    //按原始域名校验证书
                    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            // The certificate is checked against the original host name, since the
                            // connection's host is now an address that the certificate would not
                            // list.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostUri.getHost(), sslSession);
                        }
                    });
                }
                Logger.info("[updhttpdns] AgentLoader-> - getJarvisUpdConf ipPath=" + ipPath);
            }

            // Set before getResponseCode, which opens the connection. Connecting and reading may
            // each take up to 5 s.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            int code = httpURLConnection.getResponseCode();
            if (!(code == HttpURLConnection.HTTP_OK))
            {
                Logger.info("AgentLoader-> - getJarvisUpdConf " + code);
                String msg = "getJarvisUpdConf failed, response code is " + code;
                return new Pair<>(null, msg);
            }

            in = httpURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder respJson = new StringBuilder();
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                // Lines are rejoined with CRLF, and JSON parsing ignores that whitespace.
                respJson.append(tmp).append("\r\n");
            }

            reader.close();
            String response = respJson.toString();
            Log.i(TAG, response);
            Gson gson = new Gson();
            // An empty body makes Gson return null. That yields (null, ""), which loadAPK treats
            // like any other failure.
            return new Pair<>(gson.fromJson(response, JarvisUpdConf.class), "");
        } catch (Exception e) {
            Logger.info("AgentLoader->Get JarvisUpdConf failed! ------" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            // Close errors are swallowed so disconnect still runs and the try block's result or
            // exception is kept.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Returns null when the config, the "pluginapk" entry or its alter info is missing, or when
     * the MD5 would place files outside upd. Otherwise it returns a loader for whichever plug-in
     * is recorded as installed, which is the previous one if this update did not finish.
     */
    public synchronized DexClassLoader loadAPK(Context context) {
        Pair<JarvisUpdConf, String> confPair = getJarvisUpdConf();
        JarvisUpdConf jarvisUpdConf = confPair.first;

        if (jarvisUpdConf == null) {
            Logger.info("AgentLoader-> Get JarvisUpdConf failed!");
            return null;
        }
        Apps pluginapk = jarvisUpdConf.getApps().get("pluginapk");
        if (pluginapk == null) {
            Logger.info("AgentLoader->Invalid plugin apps!");
            return null;
        }

        AppUpdInfo appUpdInfo = pluginapk.getAlter();
        if (appUpdInfo == null) {
            Logger.info("AgentLoader->Invalid app update info");
            return null;
        }

        String updMd5 = appUpdInfo.getMd5();
        // The MD5 comes from the server and becomes a folder name, so the result is checked before
        // anything is written.
        String updPluginPath = getCachedPluginPath(context, updMd5);
        // Canonical paths catch values with ".." or slashes. An MD5 of "../x" resolves to a
        // sibling of upd and fails the prefix check. Both the folder and the APK path inside it
        // are tested.
        if (!isInsidePluginDir(context, updPluginPath)
                || !isInsidePluginDir(context, updPluginPath + "/" + updMd5 + ".apk")) {
            Logger.info("AgentLoader->Invalid plugin md5!");
            return null;
        }

        currentRunningMD5 = updMd5;
        // Must run before the preference is replaced, because it acts on the MD5 recorded earlier.
        compatibleWithOlderVersions(context);
        checkDownloadAndExtract(context, appUpdInfo);
        // Stored only once installed: a failed download or extraction keeps the plug-in before it.
        if (new File(updPluginPath + "/installed").exists()) {
            setCachedPluginMD5(context, appUpdInfo.getMd5());
        }
        // Runs after the preference update, so the folder it keeps is the newly installed one, or
        // the previous one if installation failed.
        clearOlderPlugins(context);
        return load(context);
    }

    /**
     * Deals with a recorded MD5 whose path is a plain file rather than a folder. The file is
     * deleted and the record cleared, so load returns null until a folder-based plug-in gets its
     * marker.
     */
    private void compatibleWithOlderVersions(Context context) {
        String cachedMD5 = getCachedPluginMD5(context);
        if (!TextUtils.isEmpty(cachedMD5)) {
            String cachedPath = getCachedPluginPath(context, cachedMD5);
            File file = new File(cachedPath);
            if (file.exists() && !file.isDirectory()) { // 存在旧的插件文件
                // 删除旧的插件文件
                Log.i(TAG, "compatibleWithOlderVersions");
                file.delete();
                setCachedPluginMD5(context, "");
            }
        }
    }

    private void checkDownloadAndExtract(Context context, AppUpdInfo appUpdInfo) {
        String md5 = appUpdInfo.getMd5();
        String cachedPath = getCachedPluginPath(context, md5);
        File cachedPathFile = new File(cachedPath);
        // mkdirs also creates upd itself on first use, and the download writes into this folder.
        if (!cachedPathFile.exists()) {
            cachedPathFile.mkdirs();
        }
        String installedTag = cachedPath + "/installed";
        File installedFlagFile = new File(installedTag);
        // The marker is created only after every later step succeeds. Its presence means a
        // complete install and skips downloading again.
        if (installedFlagFile.exists()) {
            Logger.info("AgentLoader->plugin already installed");
            return;
        }

        // download
        String apkUrl = appUpdInfo.getUrl();
        // The paths below expect the downloaded file at cachedPath/<md5>.
        boolean result = DownLoadUtil.downloadFileFromUrl(apkUrl, cachedPath, md5);
        if (!result) {
            Logger.info("AgentLoader->Download plugin failed!");
            return;
        }

        String tempFilePath = cachedPath + "/" + md5;
        String apkFilePath = md5 + ".apk";
        // Only the URL suffix decides the format. A ".zip" is decrypted and unpacked to <md5>.apk;
        // anything else is taken as the APK and renamed. Example: MD5 abc turns upd/abc/abc into
        // upd/abc/abc.apk.
        if (apkUrl.endsWith(".zip")) { // zip包，则需要解压并且重命名
            String password = getZipEncryptionAESPwd();
            result = ZipUtils.unzipWithDecrypt(password, tempFilePath, cachedPath, apkFilePath);
        } else {
            File tempFile = new File(tempFilePath);
            File apkFile = new File(tempFilePath + ".apk");
            // result keeps the download's true here, so this branch always goes on to the unzip
            // step.
            tempFile.renameTo(apkFile);
        }

        if (!result) {
            Logger.info("AgentLoader->Extract plugin failed!");
            return;
        }

        try {
            // The APK is itself a zip. Unpacking it exposes lib/<arch>, which load passes as the
            // native library path.
            ZipUtils.unzip(new File(tempFilePath + ".apk"), new File(cachedPath + "/unzip/"));
            // installed tag
            File tempFile = new File(installedTag);
            // An IOException while unpacking leaves the marker absent, so the next loadAPK
            // downloads again.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in the native library loaded by the static block, so this class fails to
     * initialize if that library cannot load.
     */
    private static native String getZipEncryptionAESPwd();


    private static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) { //判断文件是否存在
            return true;
        }
        return file.isFile() && file.delete(); //仅删除普通文件
    }

    /**
     * Loads the plug-in named in preferences, not the one from the latest config. Returns null
     * unless that folder carries the installed marker.
     */
    private DexClassLoader load(Context context) {
        String cachedMD5 = getCachedPluginMD5(context);
        String cachedPath = getCachedPluginPath(context, cachedMD5);
        String cachedTag = cachedPath + "/installed";
        File tempFile = new File(cachedTag);
        if (!tempFile.exists()) {
            Logger.info("AgentLoader->plugin not installed !!!");
            return null;
        }

        String pluginPath = cachedPath + "/" + cachedMD5 + ".apk";
        // Uses the ABI folder named by DeviceUtils.getArch. When it does not exist, the loader
        // gets no native library path.
        String soPath = cachedPath + "/unzip/lib/" + DeviceUtils.getArch();
        // dex path
        String basePath = context.getApplicationContext().getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();

        // The app's class loader is the parent, so classes already in the app win over same-named
        // plug-in classes. Since Android 8.0 the platform ignores the optimized directory
        // argument.
        DexClassLoader dexClassLoader = new DexClassLoader(pluginPath, basePath, (new File(soPath).exists())?soPath:null, context.getClassLoader());

        return dexClassLoader;
    }

    static {
        // Runs on first class initialization, and getZipEncryptionAESPwd depends on it.
        System.loadLibrary("jarvisCoreServer");
    }

    /**
     * Keeps only the folder named by the recorded MD5 and deletes every other entry in upd, plain
     * files included.
     */
    private void clearOlderPlugins(Context context) {
        String md5 = getCachedPluginMD5(context);
        String latestPath = getCachedPluginPath(context, md5);

        String basePath = context.getDir(SP_NAME, Context.MODE_PRIVATE).getAbsolutePath();
        File rootDirFile = new File(basePath);
        File[] directorys = rootDirFile.listFiles();
        if (directorys == null) {
            return;
        }
        for (File fileItem:directorys) {
            if (!fileItem.getName().equals(md5)) { // 删除其它md5全部文件
                Logger.info("AgentLoader-> delete older plugin md5=" + fileItem.getName() + "delete success =" + deleteTree(fileItem));
            }
        }
    }

    // A plug-in folder holds the apk, its unzip folder and the installed flag: File.delete fails on a non-empty folder.
    private static boolean deleteTree(File file) {
        // Depth-first: children go first, so each folder is empty when its own delete runs.
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    private String getCachedPluginMD5(Context context) {
        // Gives the empty string when nothing has been recorded.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_TAG_MD5, "");
    }

    private void setCachedPluginMD5(Context context, String md5) {
        // commit writes to disk before returning, unlike apply; its boolean result is ignored.
        context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SP_TAG_MD5, md5)
                .commit();
    }

    private String getCachedPluginPath(Context context, String md5) {
        String basePath = context.getDir(SP_NAME, Context.MODE_PRIVATE).getAbsolutePath();
        // Done without any checks here; loadAPK validates the result with isInsidePluginDir before
        // trusting a server-supplied MD5.
        String pluginPath = basePath + "/" + md5;
        return pluginPath;
    }

    private boolean isInsidePluginDir(Context context, String path) {
        try {
            File base = context.getDir(SP_NAME, Context.MODE_PRIVATE).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            // Appending the separator stops a sibling such as upd2 from counting as inside upd.
            return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }

    /**
     * Created lazily on the first lookup and shared by every caller afterwards.
     */
    private static DnsManager dnsManager = null;

    /**
     * Two resolvers, plain UDP and DNS over HTTPS, both ask only for A records, so only IPv4
     * addresses come back.
     */
    private static DnsManager createDnsManager() {
        IResolver udp = null;
        IResolver doh = null;
        String[] udpServers = {"223.5.5.5"};
        int udpRecordType = Record.TYPE_A;
        int udpTimeout = 10;
        udp = new DnsUdpResolver(udpServers, udpRecordType, udpTimeout);

        String[] dohServers = {"https://223.6.6.6/dns-query"};
        int dohRecordType = Record.TYPE_A;
        int dohTimeout = 10;
        doh = new DohResolver(dohServers, dohRecordType, dohTimeout);

        return new DnsManager(NetworkInfo.normal, new IResolver[]{udp, doh});
    }

    public static Record[] parseSelectorResolverIps(String url) {
        // 初始化dnsManager
        synchronized (AgentLoader.class) {
            // The class lock guards only creation; queries run outside it.
            if (dnsManager == null) {
                dnsManager = createDnsManager();
            }
        }

        try {
            URI hostUri = new URI(url);
            // Any failure, including a URL with no host, is logged and turned into null.
            Record[] records = dnsManager.queryRecords(hostUri.getHost());
            return records;
        } catch (Exception e) {
            Logger.info("[dns] parseSelectorResolverIp error: " + e.getMessage());
            return null;
        }
    }

    private static final String UPD_TIME_PATTERN = "HH:mm";
    /**
     * Returns true when the range is null, unparsable, or the current time falls inside it, with
     * both ends inclusive. The current time is formatted to HH:mm and parsed back, so all three
     * values compare hours and minutes on the same day.
     */
    public static boolean checkInUpdTimeRange(TimeRange timeRange) {
        boolean result = true;

        if(timeRange == null){
            Log.w(TAG, "Upd time range is null, update anyway.");
            return result;
        }

        try{
            // Example: for 22:00 to 06:00 the start is after the end, so 23:30 and 05:00 are
            // inside and 12:00 is outside.
            SimpleDateFormat dateFormat = new SimpleDateFormat(UPD_TIME_PATTERN, Locale.getDefault());
            String currentTimeStr = dateFormat.format(System.currentTimeMillis());
            Date current = dateFormat.parse(currentTimeStr);
            Date begin = dateFormat.parse(timeRange.getStart());
            Date end = dateFormat.parse(timeRange.getEnd());
            if (current == null || begin ==null || end==null){
                Log.w(TAG, "Invalid upd time range, update anyway.");
                return result;
            }else {
                long currentTime = current.getTime();
                long beginTime = begin.getTime();
                long endTime = end.getTime();
                // A range whose start is later than its end wraps past midnight.
                result = beginTime <= endTime ? currentTime >= beginTime && currentTime <= endTime
                        : currentTime >= beginTime || currentTime <= endTime;
            }
        }catch (ParseException e){
            // A ParseException leaves result true, so a malformed range never blocks an update.
            e.printStackTrace();
        }
        return result;
    }
}
