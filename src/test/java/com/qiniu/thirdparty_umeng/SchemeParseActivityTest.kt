package com.qiniu.thirdparty_umeng

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SchemeParseActivityTest {

    @Test
    fun deepLinkIsParsedAndHandedToLinkerHandler() {
        ShadowLog.clear()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("updapp://link.example/share/invite?code=42&from=wx"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest routes the browser's link to this activity.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(SchemeParseActivity::class.java.name, target.name)
        Robolectric.buildActivity(SchemeParseActivity::class.java, link).setup()

        val logs = ShadowLog.getLogsForTag(UMengManager.TAG).map { it.msg }
        // One log line must hold the path and both query pairs; the whole list is used as the
        // failure message.
        assertTrue(logs.toString(), logs.any { it.contains("/share/invite") && it.contains("code=42") && it.contains("from=wx") })
        // Install params need the ULink service; the stand-in reports that as an error.
        assertTrue(logs.toString(), logs.any { it.contains("install params") })
    }
}
