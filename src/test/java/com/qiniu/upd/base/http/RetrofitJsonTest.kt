/*
 * Checks Retrofit services built by RetrofitManager against a MockWebServer. APPConfig.domain
 * points at the server before OkHttpManager and RetrofitManager are initialized, so relative paths
 * go there. By default a body is read as an envelope of code, msg and data: 200 yields data, and
 * any other code throws NetBzException carrying the code and message. NoGenericFilter reads the
 * body as the return type itself. The headerForm2Json header turns form fields into a JSON body,
 * and a DNS server set through qiniu.dns.server resolves a host the system can't.
 */
package com.qiniu.upd.base.http

import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.ant.NoGenericFilter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/** Retrofit services made by RetrofitManager (OkHttpManager's client, JsonFactor) against a local server. */
@RunWith(RobolectricTestRunner::class)
class RetrofitJsonTest {
    /**
     * A mutable property with a default, so the JSON converter can fill name from the envelope's
     * data or from a bare body.
     */
    class Node {
        var name: String = ""
    }

    interface Api {
        @GET("/v1/node")
        suspend fun node(): Node

        @NoGenericFilter
        @GET("/v1/raw")
        suspend fun raw(): Node

        @FormUrlEncoded
        @NoGenericFilter
        @Headers("headerForm2Json: true")
        @POST("/v1/form")
        suspend fun form(@Field("nodeId") nodeId: String, @Field("osVersion") os: String): Node
    }

    private val server = MockWebServer()
    private lateinit var api: Api

    @Before
    fun setUp() {
        server.start()
        // Every test starts a server on a new port, so the domain is set before the managers are
        // initialized and the service is created.
        APPConfig.domain = server.url("/").toString()
        val app = RuntimeEnvironment.getApplication()
        OkHttpManager.init(app)
        RetrofitManager.init(app)
        api = RetrofitManager.create(Api::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Each call queues one response, which the server gives to the next request in order.
     */
    private fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    @Test
    fun envelopeWithCode200GivesItsData() {
        answer("""{"code":200,"msg":"ok","data":{"name":"n1"}}""")
        assertEquals("n1", runBlocking { api.node() }.name)
    }

    @Test
    fun envelopeWithOtherCodeThrowsNetBzException() {
        answer("""{"code":401,"msg":"not signed in","data":null}""")
        // runBlocking rethrows the suspend call's exception, so assertThrows sees the
        // NetBzException itself.
        val e = assertThrows(NetBzException::class.java) { runBlocking { api.node() } }
        assertEquals(401, e.code)
        assertEquals("not signed in", e.message)
    }

    @Test
    fun noGenericFilterParsesTheBodyItself() {
        answer("""{"name":"raw"}""")
        assertEquals("raw", runBlocking { api.raw() }.name)
    }

    @Test
    fun formRequestIsSentAsJson() {
        answer("""{"name":"ok"}""")
        // The value with a space and the numeric-looking os string both come out as plain JSON
        // strings, with no form encoding.
        runBlocking { api.form("n 1", "14") }
        val request = server.takeRequest()
        assertEquals("""{"nodeId":"n 1","osVersion":"14"}""", request.body.readUtf8())
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))
        // The marker header is consumed by the client and not sent to the server.
        assertNull(request.getHeader("headerForm2Json"))
    }

    @Test
    fun hostKnownOnlyToTheCustomDnsIsReached() {
        // A DNS server that answers the A query with the server's address; the system lookup knows no such name.
        val address = InetAddress.getByName(server.hostName)
        // A UDP socket on a free port at the server's address plays the DNS server for one query.
        val dns = DatagramSocket(0, address)
        thread(isDaemon = true) {
            val query = DatagramPacket(ByteArray(512), 512)
            dns.receive(query)
            // The reply copies the query as received, then appends fixed bytes followed by the
            // server's address bytes; the next line patches header bytes so the reply answers that
            // query.
            val reply = query.data.copyOf(query.length) + byteArrayOf(-64, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4) + address.address
            reply[2] = -127; reply[3] = -128; reply[7] = 1
            dns.send(DatagramPacket(reply, reply.size, query.socketAddress))
        }
        // Points the client's DNS at this socket; it is reset to empty in finally so the setting
        // doesn't carry over to later tests.
        System.setProperty("qiniu.dns.server", "${address.hostAddress}:${dns.localPort}")
        try {
            answer("""{"name":"dns"}""")
            // req returns the raw body string; the host name is reached only through the socket's
            // answer, on the server's port.
            assertEquals("""{"name":"dns"}""",
                OkHttpManager.req(OkHttpManager.Method.GET, "http://node.dns.example:${server.port}/v1/raw", null, ""))
        } finally {
            System.setProperty("qiniu.dns.server", "")
            dns.close()
        }
    }
}
