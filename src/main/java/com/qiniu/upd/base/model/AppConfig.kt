/*
 * Plain holder passed between AppConfigManager's fetch and save; both fields default to empty.
 */
package com.qiniu.upd.base.model

/**
 * One named app config; value is usually a JSON string.
 */
class AppConfig {
    var name: String = ""
    var value: String = ""
}
