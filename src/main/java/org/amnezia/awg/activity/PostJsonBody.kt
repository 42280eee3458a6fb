/*
 * Sends a JSON body as a UTF-8 HTTPS POST, adding a Bearer header only for a non-blank token, and
 * returns what parseJsonResponse reads from the connection.
 */
package org.amnezia.awg.activity

import org.json.JSONObject
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.net.ssl.HttpsURLConnection

internal fun MainActivity.postJsonBody(url: String, bearer: String?, body: JSONObject): JSONObject {
    val connection = URL(url).openConnection() as HttpsURLConnection
    try {
        connection.requestMethod = "POST"
        // The limits are ten seconds to connect and 25 seconds to read, so a stalled server makes
        // the call throw instead of blocking.
        connection.connectTimeout = 10_000
        connection.readTimeout = 25_000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        if (!bearer.isNullOrBlank()) {
            connection.setRequestProperty("Authorization", "Bearer $bearer")
        }
        connection.outputStream.use { it.write(body.toString().toByteArray(StandardCharsets.UTF_8)) }
        return parseJsonResponse(connection)
    } finally {
        // The connection is released after the response has been parsed or an error has been
        // thrown.
        connection.disconnect()
    }
}
