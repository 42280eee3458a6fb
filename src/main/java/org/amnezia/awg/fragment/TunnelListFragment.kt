/*
 * Inflates the tunnel list layout, hands the binding this fragment, and fills the binding's tunnel
 * list from the tunnel manager once the list has loaded.
 */
package org.amnezia.awg.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.amnezia.awg.Application
import org.amnezia.awg.databinding.TunnelListFragmentBinding
import org.amnezia.awg.databinding.inflateBinding
import ru.vlcty.vpn.R

/**
 * Lists the tunnels, each with a switch.
 */
class TunnelListFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = inflateBinding<TunnelListFragmentBinding>(inflater, R.layout.tunnel_list_fragment, container)
        binding.setFragment(this)
        // Loading suspends, so it runs in the view's lifecycle scope. If the view is destroyed
        // first, the coroutine is cancelled and the binding is never given the tunnels.
        viewLifecycleOwner.lifecycleScope.launch { binding.setTunnels(Application.getTunnelManager().getTunnels()) }
        return binding.root
    }
}
