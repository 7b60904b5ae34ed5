package com.qiniu.floating

/**
 * When the floating window shows. ALL_TIME: also over other apps, as a system overlay.
 */
enum class ShowPattern {
    ALL_TIME
}
