// Stand-in for Qiniu happy-dns's NetworkInfo: the network the query is made on. The code only
// uses the ordinary network, NetworkInfo.normal.
package com.qiniu.android.dns;

public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
