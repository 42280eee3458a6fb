package org.amnezia.awg.fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.amnezia.awg.activity.setTunnelStateFromFragment
import org.amnezia.awg.databinding.TunnelListItemBinding
import ru.vlcty.vpn.R

/**
 * Base of the fragments that switch tunnels.
 */
abstract class BaseFragment : Fragment() {
    /** The switch of a tunnel row: the row's binding, tagged on its root, names the tunnel. */
    fun setTunnelState(view: View, checked: Boolean) {
        var row: View? = view
        while (row != null && row.getTag(R.id.dataBinding) !is TunnelListItemBinding) row = row.parent as? View
        val tunnel = (row?.getTag(R.id.dataBinding) as? TunnelListItemBinding)?.mItem ?: return
        val activity = activity as? AppCompatActivity ?: return
        lifecycleScope.launch { setTunnelStateFromFragment(tunnel, activity, checked, this@BaseFragment) }
    }
}
