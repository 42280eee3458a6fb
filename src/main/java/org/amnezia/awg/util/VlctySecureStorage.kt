package org.amnezia.awg.util

import android.content.Context
import android.util.Base64
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts values kept in the "vlcty_internal" preferences with AES/GCM. The AES key is a random
 * key kept in the app's private no-backup storage. An encrypted value reads "v1:" and the base64 of
 * the 12-byte nonce followed by the ciphertext.
 */
class VlctySecureStorage(context: Context) {
    private val preferences = context.getSharedPreferences("vlcty_internal", Context.MODE_PRIVATE)
    private val keyFile = File(context.noBackupFilesDir, "vlcty_storage.key")

    private val key: SecretKeySpec by lazy {
        synchronized(KEY_LOCK) {
            if (!keyFile.exists()) keyFile.writeBytes(ByteArray(32).also { SecureRandom().nextBytes(it) })
            SecretKeySpec(keyFile.readBytes(), "AES")
        }
    }

    fun encrypt(value: String): String {
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, nonce))
        return PREFIX + Base64.encodeToString(nonce + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** Returns null when the key is absent or its value can't be decrypted. */
    fun getString(name: String): String? {
        val stored = preferences.getString(name, null) ?: return null
        if (!stored.startsWith(PREFIX)) return null
        return try {
            val data = Base64.decode(stored.substring(PREFIX.length), Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, data, 0, 12))
            String(cipher.doFinal(data, 12, data.size - 12), Charsets.UTF_8)
        } catch (_: Exception) {
            null
        }
    }

    /** Encrypts a value that an older version stored as plain text. */
    fun migrate(name: String) {
        val stored = preferences.getString(name, null) ?: return
        if (!stored.startsWith(PREFIX)) preferences.edit().putString(name, encrypt(stored)).apply()
    }

    private companion object {
        const val PREFIX = "v1:"
        val KEY_LOCK = Any()
    }
}
