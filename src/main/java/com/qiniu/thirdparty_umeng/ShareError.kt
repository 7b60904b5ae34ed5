/*
 * A Throwable whose only constructor takes the message string.
 */
package com.qiniu.thirdparty_umeng

class ShareError: Throwable {
    constructor(msg: String) : super(msg)
}
