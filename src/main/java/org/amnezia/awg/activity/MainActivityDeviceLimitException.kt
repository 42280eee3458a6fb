package org.amnezia.awg.activity

/**
 * A distinct type, so it can be caught separately from MainActivityApiException.
 */
class MainActivityDeviceLimitException(
    message: String,
) : Exception(message)
