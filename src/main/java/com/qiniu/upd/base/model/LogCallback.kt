/*
 * hasTask stays 0 when the answer lacks the field.
 */
package com.qiniu.upd.base.model

/**
 * The server's log-upload task answer: hasTask is 1 when it wants the logs.
 */
class LogCallback {
    var hasTask: Int = 0
}
