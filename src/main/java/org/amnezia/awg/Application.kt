/*
 * Creates the tunnel backend, a file config store and the tunnel manager once, in onCreate, and
 * makes the backend and manager available to Java and Kotlin callers through static getters.
 */
package org.amnezia.awg

import androidx.emoji2.text.EmojiCompat
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.configStore.FileConfigStore
import org.amnezia.awg.model.TunnelManager

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        backend = GoBackend(this)
        val configStore = FileConfigStore(this, 3)
        tunnelManager = TunnelManager(configStore)
        EmojiCompat.init(object : EmojiCompat.Config(configStore) {})
    }

    companion object {
        const val USER_AGENT = "TUNL-VPN-Android/1.0"
        /**
         * Both fields are lateinit, so calling either getter before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var backend: GoBackend
        private lateinit var tunnelManager: TunnelManager

        @JvmStatic
        fun getBackend(): GoBackend = backend

        @JvmStatic
        fun getTunnelManager(): TunnelManager = tunnelManager
    }
}
