package org.amnezia.awg.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.amnezia.awg.util.VlctySecureStorage

// classId 0 creates the secure storage, any other value toggles the VPN
class MainActivityInvoker(private val activity: MainActivity, private val classId: Int) : Function0<Any> {
    /**
     * For any non-zero classId, toggleVpn runs asynchronously and Unit is returned instead of the
     * Job.
     */
    override fun invoke(): Any = when (classId) {
        0 -> VlctySecureStorage(activity.applicationContext)
        else -> activity.lifecycleScope.launch {
            activity.toggleVpn()
        }.let { Unit }
    }
}
