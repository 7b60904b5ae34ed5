/*
 * Supplies the Notification that start sends to UPDService as the notificationConfig extra.
 */
package com.qiniu.upd.sdk;

import android.app.Notification;
import android.content.Context;

public interface NotificationProvider {
    Notification create(Context context);
}
