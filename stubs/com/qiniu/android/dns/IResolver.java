// Stand-in for Qiniu happy-dns's IResolver (the library is not served by any registry here):
// one way of asking for a host's records, tried in order by DnsManager.
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
    /**
     * @return the records found (possibly empty); throws when the resolver could not be asked.
     */
    Record[] resolve(String host, NetworkInfo info) throws IOException;
}
