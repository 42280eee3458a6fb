package org.amnezia.awg.activity

data class MainActivityAuthResult(
    val userId: String,
    val sessionToken: String,
) {
    /**
     * Replaces the generated toString with a fixed format listing both fields.
     */
    override fun toString(): String = "AuthResult(userId=$userId, sessionToken=$sessionToken)"
}
