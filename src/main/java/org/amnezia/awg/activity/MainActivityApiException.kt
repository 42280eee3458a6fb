package org.amnezia.awg.activity

/**
 * Pairs an HTTP status with the server detail. The message reads, for example, "HTTP 403:
 * forbidden".
 */
class MainActivityApiException(
    val detail: String,
    val status: Int,
) : Exception("HTTP $status: $detail")
