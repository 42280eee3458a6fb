/*
 * Plain stand-in for the native tunnel device (the userspace tunnel library and Android's VPN
 * service cannot run here): it brings tunnels up and down and reports their state, but moves no
 * packets.
 */
package org.amnezia.awg.backend

import android.content.Context
import android.net.VpnService
import org.amnezia.awg.config.Config

class GoBackend(private val context: Context) {
    private val running = mutableSetOf<String>()

    @Synchronized
    fun getState(tunnel: Tunnel): Tunnel.State =
        if (tunnel.name in running) Tunnel.State.UP else Tunnel.State.DOWN

    /**
     * Bringing a tunnel up needs the user's VPN permission, as the real device does. Only one
     * tunnel runs at a time.
     */
    @Synchronized
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        if (state == Tunnel.State.UP) {
            if (config == null) throw IllegalStateException("Tunnel ${tunnel.name} has no configuration")
            if (VpnService.prepare(context) != null) throw IllegalStateException("VPN permission not granted")
            running.clear()
            running.add(tunnel.name)
        } else {
            running.remove(tunnel.name)
        }
        return getState(tunnel)
    }
}
