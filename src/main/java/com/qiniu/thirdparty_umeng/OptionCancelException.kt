/*
 * Throwable carrying only a message; it declares no behavior of its own.
 */
package com.qiniu.thirdparty_umeng

class OptionCancelException(msg: String) : Throwable(msg) {
}
