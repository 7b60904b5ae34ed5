package com.qiniu.upd.base.http

import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.ant.NoGenericFilter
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

    private fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    @Test
    fun envelopeWithCode200GivesItsData() {
        answer("""{"code":200,"msg":"ok","data":{"name":"n1"}}""")
        assertEquals("n1", runBlocking { api.node() }.name)
    }

    @Test
    fun envelopeWithOtherCodeThrowsNetBzException() {
        answer("""{"code":401,"msg":"not signed in","data":null}""")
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
        runBlocking { api.form("n 1", "14") }
        val request = server.takeRequest()
        assertEquals("""{"nodeId":"n 1","osVersion":"14"}""", request.body.readUtf8())
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))
        assertNull(request.getHeader("headerForm2Json"))
    }
}
