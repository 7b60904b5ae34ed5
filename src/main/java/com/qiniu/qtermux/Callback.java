/*
 * Reports how an asynchronous step ended: success, or failure with a message.
 */
package com.qiniu.qtermux;

public interface Callback {
    void onSuccess();
    void onError(String message);

}
