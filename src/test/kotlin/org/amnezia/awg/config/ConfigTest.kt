/*
 * Checks Config's text parser against the exact layout the app writes for a provisioned peer. That
 * layout must round-trip through toString, and each single breakage of it must throw
 * ParseException.
 */
package org.amnezia.awg.config

import org.amnezia.awg.crypto.KeyPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ConfigTest {
    /**
     * Fresh keys per test instance; the peer key also fills HeaderProtectionKey and the peer's
     * PublicKey line.
     */
    private val privateKey = KeyPair().privateKey.toBase64()
    private val peerKey = KeyPair().publicKey.toBase64()

    /** The text MainActivity.buildConfig writes for a provisioned peer. */
    private fun text(address: String = "10.8.0.2/32", key: String = privateKey, extra: String = "") = """
        [Interface]
        Address = $address
        DNS = 10.8.0.1, 2606:4700::1111
        PrivateKey = $key
        Jc = 4
        Jmin = 40
        Jmax = 70
        S1 = 20
        S2 = 30
        S3 = 40
        S4 = 50
        H1 = 1234567
        H2 = 2345678
        H3 = 3456789
        H4 = 4294967295
        HeaderProtectionKey = $peerKey
        ContentPaddingAddition = 0
        RekeyAfterTime = 120
        RekeyTimeout = 5
        RejectAfterTime = 180
        KeepaliveTimeout = 10
        MaxHandshakeAttempts = 20
        RandomTrailers = 0
        DisableCookies = false
        $extra
        [Peer]
        PublicKey = $peerKey
        PresharedKey = ${KeyPair().privateKey.toBase64()}
        AllowedIPs = 0.0.0.0/0, ::/0
        Endpoint = api.service.example:51820
        PersistentKeepalive = 25
    """.trimIndent()

    private fun parse(text: String) = Config.parse(text.byteInputStream())

    @Test
    fun parsesWhatBuildConfigWritesAndWritesItBack() {
        val config = parse(text())
        assertEquals("10.8.0.2/32", config.`interface`["Address"])
        // H4 holds 4294967295, above the signed 32-bit range, and must come back as that exact
        // text.
        assertEquals("4294967295", config.`interface`["H4"])
        assertEquals(peerKey, config.peers.single()["PublicKey"])
        // Printing and parsing again must give equal interface and peer sections, so nothing is
        // lost or reordered in the round trip.
        val again = parse(config.toString())
        assertEquals(config.`interface`, again.`interface`)
        assertEquals(config.peers, again.peers)
    }

    @Test
    fun refusesMalformedText() {
        // Each entry breaks one rule. The cases are a bad key, an octet of 300, a prefix of 33, a
        // repeated Jc and an unknown key. Then come an endpoint without port, a non-numeric Jmin,
        // a missing private key and a missing peer public key. Last are a line before any section
        // and an unknown section name.
        for (bad in listOf(
            text(key = "not-a-key"),
            text(address = "10.8.0.300/32"),
            text(address = "10.8.0.2/33"),
            text(extra = "Jc = 5"),
            text(extra = "Colour = blue"),
            text().replace("Endpoint = api.service.example:51820", "Endpoint = api.service.example"),
            text().replace("Jmin = 40", "Jmin = forty"),
            text().replace("PrivateKey = $privateKey", ""),
            text().replace("PublicKey = $peerKey\n", ""),
            "Address = 10.0.0.1/32\n" + text(),
            text().replace("[Peer]", "[Server]"),
        )) {
            assertThrows(bad, Config.ParseException::class.java) { parse(bad) }
        }
    }
}
