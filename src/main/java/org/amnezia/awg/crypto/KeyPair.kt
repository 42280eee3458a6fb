package org.amnezia.awg.crypto

import java.security.SecureRandom
import org.bouncycastle.math.ec.rfc7748.X25519

/**
 * A Curve25519 private key and the public key derived from it. Without an argument a new random
 * private key is made.
 */
class KeyPair(val privateKey: Key = generatePrivateKey()) {
    val publicKey: Key = Key.fromBytes(ByteArray(Key.KEY_LENGTH).also { X25519.scalarMultBase(privateKey.getBytes(), 0, it, 0) })

    private companion object {
        fun generatePrivateKey(): Key = Key.fromBytes(ByteArray(Key.KEY_LENGTH).also { X25519.generatePrivateKey(SecureRandom(), it) })
    }
}
