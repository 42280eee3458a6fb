package org.amnezia.awg.activity

import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity {
    private data class ProvisionResponse(
        val address: String,
        val dns: List<String>,
        val serverPublicKey: String,
        val presharedKey: String,
        val headerProtectionKey: String,
        val endpoint: String,
        val allowedIps: List<String>,
        val persistentKeepalive: String,
        val jc: Int,
        val jmin: Int,
        val jmax: Int,
        val s1: Int,
        val s2: Int,
        val s3: Int,
        val s4: Int,
        val h1: Int,
        val h2: Int,
        val h3: Int,
        val h4: Int,
        val contentPaddingAddition: String,
        val rekeyAfterTime: String,
        val rekeyTimeout: String,
        val rejectAfterTime: String,
        val keepaliveTimeout: String,
        val maxHandshakeAttempts: String,
        val randomTrailers: String,
        val disableCookies: String
    )

    private class SessionExpiredException : Exception("Session expired")

    @Throws(Exception::class)
    private suspend fun getJson(urlText: String, bearerToken: String): Any? = withContext(Dispatchers.IO) {
        /**
         * The cast throws ClassCastException for any non-HTTPS URL, so only https addresses get as
         * far as sending a request.
         */
        val connection = URL(urlText).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "GET"
            // Both timeouts are in milliseconds: 10 s to connect and 20 s for a read.
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $bearerToken")
            parseJsonResponse(connection)
        } finally {
            // Runs in finally so the connection is released even when the request or parsing
            // throws.
            connection.disconnect()
        }
    }

    @Throws(Exception::class)
    private suspend fun deleteJson(urlText: String, bearerToken: String): Any? = withContext(Dispatchers.IO) {
        val connection = URL(urlText).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "DELETE"
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $bearerToken")
            parseJsonResponse(connection)
        } finally {
            connection.disconnect()
        }
    }

}
