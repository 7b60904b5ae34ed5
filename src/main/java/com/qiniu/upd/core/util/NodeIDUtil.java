/*
 * A single mutable static string; nothing here synchronises or validates writes to it.
 */
package com.qiniu.upd.core.util;

/**
 * The node id of this device, set by Jarvis.init (prefix + device id + optional suffix) and read
 * by the loggers, the APM events and the config requests. Empty until init has made it.
 */
public class NodeIDUtil {
    public static String nodeID = "";
}
