/*
 * Checks how MessageService handles a message passed in the intent's body extra. The test starts
 * the service with Robolectric and reads what it logged under the MessageService tag. A custom
 * display_type goes to custom handling with its payload, a notification is only logged, and a
 * missing or unparsable body stops after onMessage.
 */
package com.qiniu.thirdparty_umeng

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MessageServiceTest {

    private fun deliver(body: String?): List<String> {
        // Cleared on every delivery, so the returned list holds only this message's lines.
        ShadowLog.clear()
        val intent = Intent().apply { if (body != null) putExtra("body", body) }
        // startCommand with flags 0 and start id 1 runs onStartCommand once with the intent.
        Robolectric.buildService(MessageService::class.java, intent).create().startCommand(0, 1)
        return ShadowLog.getLogsForTag("MessageService").map { it.msg }
    }

    @Test
    fun customMessageIsHandledAndNotificationOnlyLogged() {
        val custom = """{"display_type":"custom","body":{"custom":"open_worker"}}"""
        val logs = deliver(custom)
        assertEquals("onMessage", logs[0])
        assertTrue(logs[1], logs[1].startsWith("handleCustomMessage: ") && logs[1].contains("open_worker"))

        assertEquals(listOf("onMessage", "notification"), deliver("""{"display_type":"notification"}"""))
    }

    @Test
    fun missingOrBrokenBodyIsDropped() {
        assertEquals(listOf("onMessage"), deliver(null))
        assertEquals(listOf("onMessage"), deliver("{not json"))
    }
}
