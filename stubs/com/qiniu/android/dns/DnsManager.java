// Stand-in for Qiniu happy-dns's DnsManager: asks its resolvers in order and returns the first
// non-empty answer. When every resolver fails it throws, when they answer with nothing it returns
// an empty array; the callers then fall back to the system lookup.
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.UnknownHostException;

public final class DnsManager {
    private final NetworkInfo info;
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.info = info == null ? NetworkInfo.normal : info;
        this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
    }

    public Record[] queryRecords(String host) throws IOException {
        if (host == null || host.isEmpty()) {
            throw new UnknownHostException("empty host");
        }
        IOException last = null;
        for (IResolver resolver : resolvers) {
            if (resolver == null) {
                continue;
            }
            try {
                Record[] records = resolver.resolve(host, info);
                if (records != null && records.length > 0) {
                    return records;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        return new Record[0];
    }
}
