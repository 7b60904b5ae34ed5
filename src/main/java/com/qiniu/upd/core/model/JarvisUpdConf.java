/*
 * Groups an update configuration: a name, Apps entries keyed by string, an integer ttl, an update
 * TimeRange and a long timestamp, all final and set once by the constructor.
 */
package com.qiniu.upd.core.model;

import java.util.Map;

public class JarvisUpdConf {

    private final String name;
    private final Map<String, Apps> apps;
    private final int ttl;
    private final TimeRange updTimeRange;
    private final long timestamp;

    public JarvisUpdConf(String name, Map<String, Apps> apps, int ttl, TimeRange updTimeRange, long timestamp) {
        this.name = name;
        this.apps = apps;
        this.ttl = ttl;
        this.updTimeRange = updTimeRange;
        this.timestamp = timestamp;
    }

    /**
     * Returns the same map object given to the constructor, so changes made through it change this
     * configuration.
     */
    public Map<String, Apps> getApps() {
        return this.apps;
    }

    public String getName() {
        return this.name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTtl() {
        return this.ttl;
    }

    public TimeRange getUpdTimeRange() {
        return this.updTimeRange;
    }

}
