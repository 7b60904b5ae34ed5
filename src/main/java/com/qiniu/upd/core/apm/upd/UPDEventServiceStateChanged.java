/*
 * UPD event with id service_state_changed. It adds a state and its content, which are sent as
 * string fields beside the base fields.
 */
package com.qiniu.upd.core.apm.upd;

import java.io.Serializable;

/**
 * 服务状态改变事件
 */
@SuppressWarnings("unused")
public class UPDEventServiceStateChanged extends UPDEvent implements Serializable {

	public final String state;
	public final String content;

	/**
	 * @param state   状态
	 * @param content 状态相关内容
	 */
	public UPDEventServiceStateChanged(String state, String content) {
		super(EVENT_ID_SERVICE_STATE_CHANGED);
		this.state = state;
		this.content = content;
	}
}
