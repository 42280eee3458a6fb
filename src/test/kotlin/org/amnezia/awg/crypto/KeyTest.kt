/*
 * Checks that Key and KeyPair derive public keys as X25519 does and round-trip through base64.
 * Malformed base64 input must be refused with KeyFormatException.
 */
package org.amnezia.awg.crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class KeyTest {
    @Test
    fun publicKeyIsDerivedFromThePrivateKey() {
        // RFC 7748, section 6.1: Alice's key pair
        val privateKey = Key.fromBytes(hex("7707424a079a42c75475c4f8a03391df5bd0a774af47a81c34a6d18b90bf13eb"))
        assertEquals(Key.fromBytes(hex("85246a0b99c34da2b6b585877100b65115e365d9c514649fc1ad2a7dc19a9c0b")), KeyPair(privateKey).publicKey)
        val generated = KeyPair()
        assertEquals(generated.publicKey, KeyPair(Key.fromBase64(generated.privateKey.toBase64())).publicKey)
        assertNotEquals(generated.privateKey, KeyPair().privateKey)
    }

    @Test
    fun malformedKeysAreRefused() {
        // The cases are null, empty, too short and bad characters. Two are 44 characters long: one
        // with no padding decodes to 33 bytes, one with two padding characters to 31, neither 32.
        for (bad in listOf(null, "", "AAAA", "!".repeat(43) + "=", "A".repeat(44), "QUFB" + "A".repeat(38) + "==")) {
            assertThrows(bad.toString(), KeyFormatException::class.java) { Key.fromBase64(bad) }
        }
    }

    /**
     * Reads two hex digits per byte, so "77" becomes 0x77 and a 64-digit string gives 32 bytes.
     */
    private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
