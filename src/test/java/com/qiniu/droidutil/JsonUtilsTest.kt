/*
 * Checks JsonUtils on a generic response envelope. A hand-built parameterized type makes data
 * parse as Item. The result must survive toJson and a second parse, and malformed, empty or null
 * input must give null rather than throw.
 */
package com.qiniu.droidutil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonUtilsTest {
    class Resp<T>(val code: Int, val msg: String?, val data: T?)
    class Item(val name: String)

    /**
     * ParameterizedTypeImpl describes Resp<T> for the given T, so data is built as that class and
     * not as a generic map.
     */
    private fun <T> parseResp(json: String?, type: Class<T>): Resp<T>? =
        JsonUtils.parseObject<Resp<T>>(json, ParameterizedTypeImpl(arrayOf(type), Resp::class.java, null))

    @Test
    fun genericEnvelopeRoundTrip() {
        val resp = parseResp("""{"code":200,"msg":"ok","data":{"name":"node"}}""", Item::class.java)!!
        assertEquals(200, resp.code)
        assertEquals("node", resp.data!!.name)
        /**
         * The parsed object is serialised and parsed again, showing that the typed field survives
         * a round trip.
         */
        val again = parseResp(JsonUtils.toJson(resp), Item::class.java)!!
        assertEquals("node", again.data!!.name)
    }

    @Test
    fun badOrEmptyInputGivesNull() {
        assertNull(parseResp("{code:", Item::class.java))
        assertNull(parseResp("", Item::class.java))
        assertNull(JsonUtils.parseObject(null, Item::class.java))
    }
}
