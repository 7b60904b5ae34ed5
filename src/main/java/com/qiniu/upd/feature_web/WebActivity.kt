/*
 * Shows the page at url in a WebView under a toolbar, with a progress bar and title driven by the
 * page. initView sets up the JavaScript bridge and both clients before calling loadUrl, so the
 * first page's start, progress and title callbacks already reach the bar and toolbar. Back
 * presses, from the key or the toolbar arrow, step back through WebView history first and finish
 * the activity only when no history is left.
 */
package com.qiniu.upd.feature_web

import android.graphics.Bitmap
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.qiniu.upd.base.BaseBindingActivity
import com.qiniu.upd.feature_web.databinding.WebActivityWebBinding

class WebActivity : BaseBindingActivity<WebActivityWebBinding>() {

    /**
     * Exposed as a plain Java field; it is read once by loadUrl in initView, so it must be set
     * before that runs, and an empty value is passed through unchanged.
     */
    @JvmField
    var url = ""

    override fun initView() {
        Log.d("mjl", " url $url")
        // Registers this activity as the JavaScript object named android, so page scripts can call
        // its @JavascriptInterface methods such as getClient.
        binding.webView.addJavascriptInterface(this, "android")
        binding.webView.webChromeClient = webChromeClient
        binding.webView.webViewClient = webViewClient
        val webSettings: WebSettings = binding.webView.settings
        webSettings.setSupportZoom(true)
        // 设置内置的缩放控件。若为false，则该webView不可缩放
        webSettings.builtInZoomControls = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true

        binding.webView.loadUrl(url)
        binding.toolbar.setNavigationOnClickListener {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.destroy()
    }

    @JavascriptInterface
    fun getClient(str: String) {
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(webView: WebView, url: String) {
            binding.progressBar.visibility = View.GONE
        }

        override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
            binding.progressBar.visibility = View.VISIBLE
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            binding.progressBar.progress = newProgress
        }

        override fun onReceivedTitle(webView: WebView, title: String) {
            super.onReceivedTitle(webView, title)
            binding.toolbar.title = title
        }

        override fun onJsAlert(
            webView: WebView,
            url: String,
            message: String,
            jsResult: JsResult
        ): Boolean {
            // Returning false leaves the alert to the WebView's default handling.
            return false
        }
    }

    /**
     * Consumes the back key only while the WebView has history; otherwise the default handling
     * runs, which can close the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 设置webView的返回键
        if (binding.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            binding.webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
