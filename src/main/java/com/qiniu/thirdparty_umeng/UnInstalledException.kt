package com.qiniu.thirdparty_umeng

/**
 * The app a share goes to is not installed. Its message is meant for the user, so it is an Exception:
 * ShareDialog's catchError (which catches Exception) shows it.
 */
class UnInstalledException(msg: String) : Exception(msg)
