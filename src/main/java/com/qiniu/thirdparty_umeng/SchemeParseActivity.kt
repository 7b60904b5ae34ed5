/*
 * Runs getULinkerParams on the launching intent in onCreate, and again on each new intent
 * delivered to an existing instance.
 */
package com.qiniu.thirdparty_umeng

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 解析打开此Activity的Intent中携带的ULink参数
 */
class SchemeParseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getULinkerParams(intent)
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getULinkerParams(intent)
    }
}
