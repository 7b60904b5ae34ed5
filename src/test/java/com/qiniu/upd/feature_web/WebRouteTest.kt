/*
 * Checks that navigating TheRouter's "/web/WebPage" path with a "url" string starts WebActivity,
 * and that the activity built from that intent keeps the url and loads it in its WebView.
 * Robolectric only records activity starts, so the test builds the activity itself from the
 * recorded intent.
 */
package com.qiniu.upd.feature_web

import android.os.Looper
import com.therouter.TheRouter
import com.therouter.router.initedRouteMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebRouteTest {
    @Test
    fun webPageRouteOpensWebActivityWithItsUrl() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://help.vendor.example/issue/upnp.html"
        // TheRouter readies its route map on its own thread.
        repeat(500) { if (!initedRouteMap) Thread.sleep(10) }
        TheRouter.build("/web/WebPage").withString("url", url).navigation(app)
        // Runs the work that the navigation posted to the main thread, so the start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        // This is null when nothing was started, and then intent.component throws before the
        // class-name assertion can run.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).create().get()
        assertEquals(url, page.url)
        // lastLoadedUrl is what the shadow WebView recorded from loadUrl, so this proves the page
        // was loaded and not just stored.
        assertEquals(url, shadowOf(page.binding.webView).lastLoadedUrl)
    }
}
