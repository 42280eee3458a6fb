package org.amnezia.awg.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.amnezia.awg.util.VlctySecureStorage

// action 0 creates the secure storage, any other value toggles the VPN
class MainActivityInvoker(private val activity: MainActivity, private val action: Int) : Function0<Any> {
    /**
     * For any non-zero action, toggleVpn runs asynchronously and Unit is returned instead of the
     * Job.
     */
    override fun invoke(): Any = when (action) {
        0 -> VlctySecureStorage(activity.applicationContext)
        else -> activity.lifecycleScope.launch {
            activity.toggleVpn()
        }.let { Unit }
    }
}
