/*
 * Base of every UPD-layer event. It fixes layer "upd" and version 1, stores the given id and the
 * current node id, and records the creation time. It also holds the event ids that its subclasses
 * pass in.
 */
package com.qiniu.upd.core.apm.upd;

import com.qiniu.upd.core.util.NodeIDUtil;

import java.io.Serializable;

/**
 * UPD模块事件
 * 每一个子类事件需要在构造方法中传入事件ID
 */
@SuppressWarnings("unused")
public abstract class UPDEvent implements Serializable {
	public final String event_layer;
	public final int event_version;
	public final String event_id;
	public final String node_id;

	public static final String EVENT_ID_REQUEST_JARVIS_CONF = "request_jarvis_conf";
	public static final String EVENT_ID_SERVICE_STATE_CHANGED = "service_state_changed";

	public final long timestamp;

	public UPDEvent(String eventID) {
		event_layer = "upd";
		event_version = 1;
		event_id = eventID;
		node_id = NodeIDUtil.nodeID;
		// Seconds since the epoch, rounded down: 1999 ms gives 1.
		timestamp = System.currentTimeMillis() / 1000;
	}
}
