package com.qiniu.logger;

/**
 * Output sink for Logger: d carries debug output, log carries all other levels.
 */
public interface ILog {
    void d(String message);

    void d(String tag, String message);

    void log(String message);
}
