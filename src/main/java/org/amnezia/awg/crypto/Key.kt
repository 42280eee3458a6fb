/*
 * Holds a 32-byte key built from raw bytes or from 44-character base64 text, and converts it back
 * to base64. Equality and hashing compare contents.
 */
package org.amnezia.awg.crypto

import java.util.Base64

/**
 * A 32-byte Curve25519 key.
 */
class Key private constructor(private val bytes: ByteArray) {
    /**
     * Returns a copy, and fromBytes also copies its input, so no caller shares the stored array.
     */
    fun getBytes(): ByteArray = bytes.copyOf()

    fun toBase64(): String = Base64.getEncoder().encodeToString(bytes)

    override fun equals(other: Any?) = other is Key && other.bytes.contentEquals(bytes)

    override fun hashCode() = bytes.contentHashCode()

    companion object {
        const val KEY_LENGTH = 32

        @JvmStatic
        fun fromBytes(bytes: ByteArray): Key {
            if (bytes.size != KEY_LENGTH) throw KeyFormatException("A key has $KEY_LENGTH bytes, not ${bytes.size}")
            return Key(bytes.copyOf())
        }

        @JvmStatic
        @Throws(KeyFormatException::class)
        fun fromBase64(text: String?): Key {
            // 44 characters ending in '=' is the padded length for 32 bytes. fromBytes still
            // checks the decoded length.
            if (text == null || text.length != 44 || !text.endsWith("=")) throw KeyFormatException("A key is 44 base64 characters")
            val bytes = try {
                Base64.getDecoder().decode(text)
            } catch (e: IllegalArgumentException) {
                throw KeyFormatException("Not base64: ${e.message}")
            }
            return fromBytes(bytes)
        }
    }
}
