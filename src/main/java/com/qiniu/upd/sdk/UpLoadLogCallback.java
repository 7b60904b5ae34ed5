/*
 * Reports the outcome of Jarvis.upLoadLog: an error message, or success with no data.
 */
package com.qiniu.upd.sdk;

public interface UpLoadLogCallback {
    void onError(String errorMsg);

    void onSuccess();
}
