// Stand-in for Umeng link's com.umeng.umlink.MobclickLink. A link that opened the app is parsed here: its path and
// query parameters go to onLink. Install parameters (links followed before install) are kept by the ULink service,
// which this build does not reach, so getInstallParams reports an error.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {

    public static void getInstallParams(Context context, boolean clearAfterRead, UMLinkListener listener) {
        listener.onError("install params: no ULink service in this build");
    }

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null) {
            listener.onError("no link in the intent");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        String path = uri.getPath();
        listener.onLink(path == null ? "" : path, params);
    }
}
