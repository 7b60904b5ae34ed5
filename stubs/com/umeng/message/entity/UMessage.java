// Stand-in for U-Push's com.umeng.message.entity.UMessage: a push message read from its JSON body.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    /** "notification", "custom", ... as sent; "" when the body has none. */
    public String display_type;
    /** The whole JSON body the message was built from. */
    public JSONObject raw;

    public UMessage(JSONObject json) {
        this.raw = json;
        this.display_type = json.optString("display_type");
    }

    @Override
    public String toString() {
        return String.valueOf(raw);
    }
}
