package org.amnezia.awg.viewmodel

import androidx.databinding.BaseObservable

/**
 * An editable [Peer] of a configuration, each field as the text the editor shows.
 */
class PeerProxy(attributes: Map<String, String> = emptyMap()) : BaseObservable() {
    private val values = attributes.toMutableMap()
    private var owner: ConfigProxy? = null

    var publicKey by attribute(values, "PublicKey")
    var preSharedKey by attribute(values, "PresharedKey")
    var allowedIps by attribute(values, "AllowedIPs")
    var endpoint by attribute(values, "Endpoint")
    var persistentKeepalive by attribute(values, "PersistentKeepalive")

    /** Ties the peer to the configuration whose peer list holds it. */
    fun bind(config: ConfigProxy) {
        owner = config
    }
}
