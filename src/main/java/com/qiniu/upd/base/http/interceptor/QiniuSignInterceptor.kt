/*
 * Signs outgoing requests that carry a SignRequired header and passes all others through
 * unchanged. For a marked request it copies the headers into a map and reads the body as text,
 * except for GET. It then sets Content-Length and lets SignUtil.sign update the map from the node
 * ID, URL and body. Last, it adds a Qiniu Authorization header built from the app key and salt,
 * and writes the map onto a new request, replacing any existing headers with the same names.
 */
package com.qiniu.upd.base.http.interceptor

import android.text.TextUtils
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.token.SignUtil
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.util.Auth
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class QiniuSignInterceptor : Interceptor {
    private fun getReqBodyString(requestBody: RequestBody): String {

        val buffer = Buffer()
        try {
            requestBody.writeTo(buffer)

        } catch (e: IOException) {
            // A body that fails to write is signed as an empty string.
            e.printStackTrace()
            return ""
        }
        // Decodes with the charset from the body's content type and falls back to UTF-8 when none
        // is given.
        var charset = Charset.forName("UTF-8")
        val contentType : MediaType? = requestBody.contentType()

        if (contentType != null)
            charset = contentType.charset(Charset.forName("UTF-8"))

        val bodyStr : String = buffer.readString(charset)
        buffer.close()
        return bodyStr
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (TextUtils.isEmpty(chain.request().header(SignRequired)))
            return chain.proceed(chain.request())

        val body = chain.request().body
        val headers = HashMap<String, String>()
        for (item in chain.request().headers)
            headers[item.first] = item.second

        val url: String = chain.request().url.toString()
        var bodyStr = ""
        if ("GET" == chain.request().method)
            bodyStr = ""
        else if (body == null)
            bodyStr = ""
        else
            bodyStr = getReqBodyString(body)
        // Taken from the body itself, so this is 0 when there is no body and -1 when the body's
        // length is unknown.
        val bodyLen = body?.contentLength() ?: 0L

        headers["Content-Length"] = bodyLen.toString()
        SignUtil.sign(headers, Jarvis.getNodeID(), url, bodyStr)
        val auth: Auth = Auth.create(APPConfig.appKey, APPConfig.appSalt)
        val authorization: String
        if ("GET" == chain.request().method)
            // GET is signed with no body and an empty content type; other methods sign the UTF-8
            // body bytes as JSON.
            authorization = auth.signQiniuAuthorization(url, "GET", null, "")
        else
            authorization = auth.signQiniuAuthorization(url, chain.request().method, bodyStr.toByteArray(StandardCharsets.UTF_8), "application/json; charset=utf-8")
        headers["Authorization"] = "Qiniu $authorization"

        val builder: Request.Builder = chain.request().newBuilder()
        for ((key, value) in headers)
            builder.header(key, value)
        return chain.proceed(builder.build())
    }

    companion object {
        val SignRequired = "SignRequired"
    }
}
