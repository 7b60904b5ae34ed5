// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig: keeps the WeChat and QQ app keys and the file
// provider authority handed to them. The system share sheet used by ShareAction needs none of them.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId, weixinSecret, wxFileProvider;
    static String qqId, qqKey, qqFileProvider;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
