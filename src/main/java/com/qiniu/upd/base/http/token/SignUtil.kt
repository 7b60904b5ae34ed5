/*
 * Fills the caller's header map with the four signing headers. The timestamp and nonce are fresh
 * on every call and are part of the signed text, so even two identical requests carry different
 * signatures.
 */
package com.qiniu.upd.base.http.token

import com.qiniu.upd.base.APPConfig
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.SecretKey

/**
 * Signs an app API request with APPConfig.apiSignKey: adds the node id, a timestamp (seconds), a
 * nonce and the HMAC-SHA256 (hex) of "nodeId\ntimestamp\nnonce\nurl\nbody" to the headers.
 */
object SignUtil {
    const val HEADER_NODE_ID = "NodeId"
    const val HEADER_TIMESTAMP = "Timestamp"
    const val HEADER_NONCE = "Nonce"
    const val HEADER_SIGN = "Sign"

    fun sign(headers: HashMap<String, String>, nodeId: String, url: String, body: String) {
        // Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000"; the nonce is a
        // random UUID's 32 hex digits without dashes.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val nonce = UUID.randomUUID().toString().replace("-", "")
        headers[HEADER_NODE_ID] = nodeId
        headers[HEADER_TIMESTAMP] = timestamp
        headers[HEADER_NONCE] = nonce
        headers[HEADER_SIGN] = hmacHex(APPConfig.apiSignKey, "$nodeId\n$timestamp\n$nonce\n$url\n$body")
    }

    private fun hmacHex(key: String, content: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // A SecretKey of its own, because SecretKeySpec refuses an empty key.
        val raw = key.toByteArray(Charsets.UTF_8)
        mac.init(object : SecretKey {
            override fun getAlgorithm() = "HmacSHA256"
            override fun getFormat() = "RAW"
            override fun getEncoded() = raw.clone()
        })
        // Each byte of the 32-byte digest becomes two lowercase hex digits, giving 64 characters.
        return mac.doFinal(content.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
