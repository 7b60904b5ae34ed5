// Stand-in for the answer of the Qiniu SDK's UploadManager.put, which this project may not fetch.
// Written from its caller (LogFileUploader): isOK, and error (null when it is OK).
package com.qiniu.storage;

public final class Response {
    public final int statusCode;
    public final String error;

    Response(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
