/*
 * Loads the tunnels once from the .conf files in the files directory of the config store's context
 * and keeps them in one observable list. Create and delete then change that list and the files
 * together. ObservableTunnel calls back into setTunnelState, which asks the backend and pushes the
 * resulting state to the tunnel's observers. On failure, the state is read back from the backend
 * before the error is rethrown. Create and delete call getTunnels themselves, so neither needs an
 * earlier load.
 */
package org.amnezia.awg.model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.amnezia.awg.Application
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.configStore.FileConfigStore
import org.amnezia.awg.databinding.ObservableKeyedArrayList

/**
 * Keeps the tunnels. Each configuration lives in its own file of the config store, so tunnels
 * outlive the process and are found again at the next start.
 */
class TunnelManager(private val configStore: FileConfigStore) {
    /**
     * Serialises the first load, so two callers racing into getTunnels build only one list.
     */
    private val loadMutex = Mutex()
    private var tunnels: ObservableKeyedArrayList<ObservableTunnel>? = null

    /**
     * Returns the cached list after the first successful call. A file that fails to parse throws
     * here and leaves tunnels null, so the next call tries the whole load again.
     */
    suspend fun getTunnels(): ObservableKeyedArrayList<ObservableTunnel> = loadMutex.withLock {
        tunnels ?: run {
            val configs = withContext(Dispatchers.IO) {
                // A null result from listFiles becomes no tunnels. Files are sorted by name, and
                // each tunnel is named after its file without .conf, so a.conf gives tunnel a.
                configStore.context.filesDir.listFiles { file -> file.name.endsWith(".conf") }.orEmpty()
                    .sortedBy { it.name }
                    .map { file -> file.name.removeSuffix(".conf") to file.inputStream().use { Config.parse(it) } }
            }
            ObservableKeyedArrayList<ObservableTunnel>().apply {
                configs.forEach { (name, config) ->
                    add(ObservableTunnel(this@TunnelManager, name, config, Tunnel.State.DOWN).also { refreshState(it) })
                }
                // The list is cached only after every tunnel has been built and refreshed.
                tunnels = this
            }
        }
    }

    suspend fun create(name: String, config: Config): ObservableTunnel {
        val list = getTunnels()
        // Duplicate names are refused before anything is written, so a listed tunnel's file is not
        // overwritten.
        if (list.any { it.name == name }) throw IllegalArgumentException("Tunnel $name already exists")
        withContext(Dispatchers.IO) { configStore.fileFor(name).writeText(config.toString()) }
        return ObservableTunnel(this, name, config, Tunnel.State.DOWN).also { list.add(it) }
    }

    suspend fun delete(tunnel: ObservableTunnel) {
        // A running tunnel is brought down first. If that throws, the file and the list entry both
        // stay.
        if (tunnel.state == Tunnel.State.UP) setTunnelState(tunnel, Tunnel.State.DOWN)
        withContext(Dispatchers.IO) {
            val file = configStore.fileFor(tunnel.name)
            // A file that is already gone counts as deleted. Only a failed delete of an existing
            // file stops the removal from the list.
            if (file.exists() && !file.delete()) throw IllegalStateException("Cannot delete ${file.name}")
        }
        getTunnels().remove(tunnel)
    }

    fun getTunnelState(tunnel: ObservableTunnel): Tunnel.State = refreshState(tunnel)

    suspend fun setTunnelState(tunnel: ObservableTunnel, state: Tunnel.State): Tunnel.State = try {
        // The backend call runs on the IO dispatcher. Observers see the state the backend returns,
        // which may differ from the one asked for.
        tunnel.onStateChanged(withContext(Dispatchers.IO) { Application.getBackend().setState(tunnel, state, tunnel.config) })
    } catch (e: Throwable) {
        // On failure, the tunnel is re-read from the backend so observers show the real state, and
        // the caller still gets the error.
        refreshState(tunnel)
        throw e
    }

    private fun refreshState(tunnel: ObservableTunnel) = tunnel.onStateChanged(Application.getBackend().getState(tunnel))
}
