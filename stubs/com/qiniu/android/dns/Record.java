// Stand-in for Qiniu happy-dns's Record: one answer record of a DNS reply; value is the address
// text ("1.2.3.4") for A and AAAA records.
package com.qiniu.android.dns;

public final class Record {
    public static final int TYPE_A = 1;
    public static final int TYPE_AAAA = 28;

    public final String value;
    public final int type;
    /** Seconds the answer may be kept, as the server gave it. */
    public final int ttl;

    public Record(String value, int type, int ttl) {
        this.value = value;
        this.type = type;
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return value;
    }
}
