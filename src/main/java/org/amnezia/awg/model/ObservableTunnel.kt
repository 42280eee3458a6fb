package org.amnezia.awg.model

import androidx.databinding.BaseObservable
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.databinding.Keyed

/**
 * A tunnel as the screens see it: its name, its configuration and the state the backend last
 * reported. Bindings that observe it are told when the state changes.
 */
class ObservableTunnel(
    private val manager: TunnelManager,
    override val name: String,
    var config: Config,
    state: Tunnel.State,
) : BaseObservable(), Keyed, Tunnel {
    var state: Tunnel.State = state
        private set

    override fun getKey(): String = name

    suspend fun setStateAsync(state: Tunnel.State): Tunnel.State = manager.setTunnelState(this, state)

    /** Observers are told even when the state stayed, so a switch flipped in vain flips back. */
    fun onStateChanged(state: Tunnel.State): Tunnel.State {
        this.state = state
        notifyChange()
        return state
    }
}
