package org.amnezia.awg.viewmodel

import androidx.databinding.ObservableArrayList
import org.amnezia.awg.config.Config

/**
 * The editable form of a configuration: its interface and its peers.
 */
class ConfigProxy(config: Config? = null) {
    val `interface` = InterfaceProxy(config?.`interface` ?: emptyMap())
    val peers = ObservableArrayList<PeerProxy>()

    init {
        config?.peers?.forEach { attributes -> peers.add(PeerProxy(attributes).also { it.bind(this) }) }
    }
}
