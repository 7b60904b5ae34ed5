/*
 * Sends HTTP requests through one shared OkHttp client and returns the responses as strings or
 * parsed objects. The client is built lazily on first use, and init must have stored a Context
 * before then, because the client's cache is made from it. Host names resolve first through a DNS
 * manager that queries a UDP resolver and a DoH resolver, then through the system. req does the
 * blocking call, and syncRequest and the suspend functions build on it; the suspend functions run
 * it on a thread pool and resume the caller with the result or the exception.
 */
package com.qiniu.upd.base.http

import android.content.Context

import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.Record
import com.qiniu.android.dns.dns.DnsUdpResolver
import com.qiniu.android.dns.dns.DohResolver
import com.qiniu.droidutil.JsonUtils
import com.qiniu.droidutil.ParameterizedTypeImpl
import com.qiniu.logger.Logger
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.interceptor.CacheInterceptor
import com.qiniu.upd.base.http.interceptor.CacheProvide
import com.qiniu.upd.base.http.interceptor.Form2JsonInterceptor
import com.qiniu.upd.base.http.interceptor.QiniuSignInterceptor
import com.qiniu.upd.base.manager.AppLogger

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpManager {
    enum class Method {
        POST,
        GET,
        DELETE,
        PUT
    }

    private var mContext: Context? = null
    /**
     * Logs the full headers and body of each exchange at debug level under the apphttpdns tag. It
     * is added as the last network interceptor, so it sees each request after the cache and sign
     * interceptors have run.
     */
    private val logInterceptor: HttpLoggingInterceptor =
        HttpLoggingInterceptor {
            AppLogger.d("apphttpdns",  it)
        }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

    val baseUrl: String
        get() {
            return APPConfig.domain
        }

    /**
     * Network interceptors run in the order they are added, so the cache interceptor sees the
     * exchange first and the logger sees it last. The 10000 ms call timeout bounds the whole call,
     * from DNS and connecting through reading the body.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .callTimeout(10000, TimeUnit.MILLISECONDS)
            .addInterceptor(Form2JsonInterceptor())
            .dns(object : Dns {
                // Addresses from the custom resolvers come first, followed by the system lookup
                override fun lookup(hostname: String): List<InetAddress> {
                    val list = ArrayList<InetAddress>()
                    val records = parseSelectorResolverIp(hostname)
                    if (records != null && records.isNotEmpty()) {
                        for (record in records) {
                            // Each record value is passed to getAllByName, which returns an IP
                            // literal as it is, without another lookup.
                            list.addAll(InetAddress.getAllByName(record.value))
                        }
                    }
                    // The system lookup is always appended, so a null or empty custom result still
                    // resolves through it. Hosts found by both paths appear twice. When only the
                    // custom resolvers know the host, their addresses are used alone.
                    try {
                        list.addAll(InetAddress.getAllByName(hostname))
                    } catch (e: UnknownHostException) {
                        if (list.isEmpty()) throw e
                    }
                    return list
                }

            })
            .addNetworkInterceptor(CacheInterceptor())
            .addNetworkInterceptor(QiniuSignInterceptor())
            .addNetworkInterceptor(logInterceptor)
            .cache(
                CacheProvide(mContext!!).provideCache()
            )
            .build()
    }

    // Runs the blocking requests behind the suspend functions
    private val mExecutorService = ThreadPoolExecutor(8, 100, 60L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())

    /**
     * Created on the first parseSelectorResolverIp call and reused after that.
     */
    private var dnsManager: DnsManager? = null

    private fun createDnsManager(): DnsManager {
        val bootstrapIPs = arrayOf("223.5.5.5")
        val dohURL = arrayOf("https://223.6.6.6/dns-query")
        // Both resolvers ask only for A records, so addresses from this path are IPv4.
        val resolvers = arrayOf<IResolver>(
            DnsUdpResolver(bootstrapIPs, Record.TYPE_A, 10),
            DohResolver(dohURL, Record.TYPE_A, 10)
        )
        val network = NetworkInfo.normal
        return DnsManager(network, resolvers)
    }

    /**
     * Returns null instead of throwing when the query fails, and only logs the error. The client's
     * Dns then relies on the system lookup alone.
     */
    fun parseSelectorResolverIp(host: String):Array<Record>? {
        if (dnsManager == null) {
            dnsManager=createDnsManager();
        }
        return try {
            dnsManager!!.queryRecords(host)
        } catch (e: Exception) {
            Logger.info("[dns] parseSelectorResolverIp error: " + e.message)
            null
        }
    }

    /**
     * Must run before okHttpClient is first read, because the lazy builder dereferences mContext
     * with !!. Later calls change mContext but not the cache of a client that is already built.
     */
    fun init(context: Context) {
        mContext = context
    }

    /**
     * Blocks the calling thread until the response arrives. Headers are added rather than set, so
     * a key given here is added alongside any header of the same name. Any status other than 200,
     * including other 2xx codes, throws NetBzException with that code. For example, 404 on path /a
     * gives a message starting with 404 /a, followed directly by the status message.
     */
    @Throws(Exception::class)
    fun req(method: Method, path: String, header: HashMap<String, String>?,
            jsonString: String): String {
        val requestBuilder = Request.Builder()
            .url(path)
        if (header != null) {
            for (entry in header.entries){
                requestBuilder.addHeader(entry.key, entry.value)
            }
        }

        // Each branch sets the method and body on requestBuilder itself, and the request that is
        // sent is built again from it below. POST, DELETE and PUT send jsonString as a UTF-8 JSON
        // body; GET ignores it.
        when (method) {
            Method.GET -> {
                requestBuilder.get().build()
            }

            Method.POST -> {
                requestBuilder.post(
                    jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())
                ).build()
            }

            Method.DELETE -> {
                requestBuilder.delete(
                    jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())
                ).build()
            }

            Method.PUT -> {
                requestBuilder.put(
                    jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())
                ).build()
            }

        }
        var response: Response? = null
        try {
            response = okHttpClient.newCall(requestBuilder.build()).execute()
            if (response.code != 200) {
                throw NetBzException(
                    response.code,
                    "${response.code} $path${response.message}"
                )
            }
            // A missing body yields an empty string rather than null.
            val resp = response.body?.string() ?: ""
            AppLogger.d("http", "$path   ----   $resp")
            return resp
        } finally {
            // Closing in finally releases the response both on success and on the non-200 throw.
            // Close errors are printed and swallowed, so they don't replace the result or the
            // first exception.
            response?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Returns the data field of the HttpResp envelope, through syncRequest on the executor. The
     * coroutine resumes with the value or with the exception thrown there.
     */
    suspend fun <T> request(method: Method, path: String,
                            header: HashMap<String, String>?,
                            jsonString: String,
                            tClass: Class<T>): T {
        return suspendCoroutine {
            mExecutorService.execute {
                try {
                    it.resume(syncRequest(method, path, header, jsonString, tClass))
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.resumeWithException(e)
                }

            }
        }
    }

    /**
     * Unlike request, parses the whole body straight into tClass, with no envelope and no code
     * check. A null parse result reaches the caller as a NullPointerException.
     */
    suspend fun <T> request2(method: Method, path: String, header: HashMap<String, String>?,
                             jsonString: String, tClass: Class<T>): T {
        return suspendCoroutine {
            mExecutorService.execute {
                try {
                    val rsp = req(method, path, header, jsonString)
                    val res = JsonUtils.parseObject(rsp, tClass)
                    it.resume(res!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Returns the raw body string without parsing it.
     */
    suspend fun request3(method: Method, path: String, header: HashMap<String, String>?,
                             jsonString: String): String {
        return suspendCoroutine {
            mExecutorService.execute {
                try {
                    val rsp = req(method, path, header, jsonString)
                    it.resume(rsp)
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Parses the body as HttpResp<T> by building the parameterized type from tClass. It throws
     * NetBzException with the envelope's code and msg unless that code is 200. The cast of data to
     * T is unchecked.
     */
    @Throws(Exception::class)
    fun <T> syncRequest(method: Method, path: String, header: HashMap<String, String>?,
                        jsonString: String, tClass: Class<T>): T {
        val rsp = req(method, path, header, jsonString)
        val res = JsonUtils.parseObject<HttpResp<T>>(rsp,
            ParameterizedTypeImpl(
                arrayOf(tClass),
                HttpResp::class.java, HttpResp::class.java
            )
        )!!
        if (res.code != 200) {
            throw NetBzException(res.code, res.msg)
        }
        return res.data as T
    }

}
