// Stand-in for the Qiniu SDK's storage Configuration, which this project may not fetch. Written from
// its caller (LogFileUploader): it only names the upload host.
package com.qiniu.storage;

public final class Configuration {
    /** Where UploadManager sends files (a run points the name at its stand-in server). */
    public String upHost = "https://upload.example";
}
