/*
 * Fetches named remote configuration over HTTP and converts its JSON value into a class the caller
 * supplies, with an optional local cache. Both public methods go through requestConfig, which
 * unwraps the response's data field into a RemoteConfig. It returns null for any failure.
 */
package com.qiniu.upd.core.manager;

import android.text.TextUtils;
import android.util.Log;

import com.qiniu.logger.Logger;
import com.qiniu.upd.core.model.RemoteConfig;
import com.qiniu.upd.core.util.GsonUtils;
import com.qiniu.upd.core.util.SPUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JarvisConfigManager {

    /**
     * Returns null when the request fails or the fetched value is empty; otherwise returns what
     * safetyFromJson makes of the value.
     */
    public static <T> T getConfig(String key, Class<T> configClazz) {
        RemoteConfig remoteConfig = requestConfig(key);
        if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.value)) {
            return GsonUtils.safetyFromJson(remoteConfig.value, configClazz);
        }
        return null;
    }

    /**
     * Each non-empty fetched value is written to SPUtils under the same key. A later failed or
     * empty request then parses the last stored value instead. With nothing stored, the empty
     * default is what gets passed on.
     */
    public static <T> T getConfigWithCache(String key, Class<T> configClazz) {
        RemoteConfig remoteConfig = requestConfig(key);
        if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.value)) {
            SPUtils.getInstance().put(key, remoteConfig.value);
        } else {
            //取缓存内容
            remoteConfig = new RemoteConfig();
            String value = SPUtils.getInstance().getString(key, "");
            remoteConfig.value = value;
        }
        return GsonUtils.safetyFromJson(remoteConfig.value, configClazz);
    }


    private static RemoteConfig requestConfig(String key) {
        String url = "https://config.example/config/get/" + key;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            URL urlHttp = new URL(url);
            connection = (HttpURLConnection) urlHttp.openConnection();
            // Connect and read timeouts are 5000 ms each. A stalled server can hold the calling
            // thread about 5 s while connecting, plus up to 5 s per stalled read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Appid", "YOUR_APP_ID");
            connection.setRequestProperty("Auth", "YOUR_AUTH_TOKEN");
            final int code = connection.getResponseCode();
            // Any status other than 200 is logged and treated as no config.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.info("AgentLoader-> - getJarvisUpdConf " + code);
                return null;
            }

            // 读取响应
            in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder content = new StringBuilder();
            String line;
            // Lines are rejoined with CRLF; the JSON parser treats the separators as whitespace.
            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append("\r\n");
            }
            reader.close();
            String resjson = content.toString();
            Log.d("JarvisConfigManager", resjson);
            JSONObject jsonObject = new JSONObject(resjson);
            // optString gives an empty string rather than throwing when data is absent.
            String data = jsonObject.optString("data");
            RemoteConfig remoteConfig = GsonUtils.safetyFromJson(data, RemoteConfig.class);


            return remoteConfig;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("AgentLoader->Get JarvisUpdConf failed! ------" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
