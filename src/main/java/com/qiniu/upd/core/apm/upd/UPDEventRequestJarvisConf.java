/*
 * UPD event with id request_jarvis_conf. It records whether the request succeeded and related
 * content.
 */
package com.qiniu.upd.core.apm.upd;

import java.io.Serializable;

/**
 * 请求云控状态事件
 */
@SuppressWarnings("unused")
public class UPDEventRequestJarvisConf extends UPDEvent implements Serializable {

	/**
	 * Sent as the string "true" or "false".
	 */
	public final boolean succeed;
	public final String content;

	public UPDEventRequestJarvisConf(boolean succeed, String content) {
		super(EVENT_ID_REQUEST_JARVIS_CONF);
		this.succeed = succeed;
		this.content = content;
	}
}
