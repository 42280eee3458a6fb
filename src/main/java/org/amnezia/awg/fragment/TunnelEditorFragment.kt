/*
 * Shows the editor for one tunnel, found among the tunnel manager's tunnels by the name in the
 * "tunnel_name" argument. The binding is kept only while the view exists. onCreateView wires in
 * the fragment, loads the configuration in a coroutine tied to the view lifecycle, and listens for
 * the application dialog's result to replace the interface's application lists. The key handlers
 * mask or unmask a text field.
 */
package org.amnezia.awg.fragment

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.amnezia.awg.Application
import org.amnezia.awg.databinding.TunnelEditorFragmentBinding
import org.amnezia.awg.databinding.inflateBinding
import org.amnezia.awg.viewmodel.ConfigProxy
import ru.vlcty.vpn.R

/**
 * Edits the configuration of the tunnel named by the "tunnel_name" argument.
 */
class TunnelEditorFragment : BaseFragment() {
    private var binding: TunnelEditorFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = inflateBinding<TunnelEditorFragmentBinding>(inflater, R.layout.tunnel_editor_fragment, container)
        this.binding = binding
        binding.setFragment(this)
        // The listener is tied to the view lifecycle, so it is removed once the view is destroyed.
        childFragmentManager.setFragmentResultListener("request_selection", viewLifecycleOwner) { _, result ->
            val configInterface = binding.mConfig?.`interface` ?: return@setFragmentResultListener
            // Both lists are cleared before one is refilled, so a result with is_excluded false
            // and two packages leaves excluded empty and included holding those two.
            configInterface.excludedApplications.clear()
            configInterface.includedApplications.clear()
            val target = if (result.getBoolean("is_excluded")) configInterface.excludedApplications else configInterface.includedApplications
            target.addAll(result.getStringArray("selected_apps").orEmpty())
        }
        val name = arguments?.getString("tunnel_name")
        viewLifecycleOwner.lifecycleScope.launch {
            // If no tunnel matches, the tunnel is null and the proxy is built from a null config.
            val tunnel = Application.getTunnelManager().getTunnels().firstOrNull { it.name == name }
            binding.setName(name)
            binding.setConfig(ConfigProxy(tunnel?.config))
        }
        return binding.root
    }

    override fun onDestroyView() {
        // With the binding gone, onRequestSetExcludedIncludedApplications returns early after the
        // view is destroyed.
        binding = null
        super.onDestroyView()
    }

    /** A click on the hidden private key shows it. */
    fun onKeyClick(view: View) = onKeyFocusChange(view, true)

    /** The private key shows while its field has focus and is hidden otherwise. */
    fun onKeyFocusChange(view: View, isFocused: Boolean) {
        (view as? TextView)?.transformationMethod = if (isFocused) null else PasswordTransformationMethod.getInstance()
    }

    /** Offers the installed applications; the first tab excludes the chosen ones, the second includes only them. */
    fun onRequestSetExcludedIncludedApplications(view: View) {
        val configInterface = binding?.mConfig?.`interface` ?: return
        // Exclusion is assumed unless there are included applications, so with both lists empty
        // the dialog opens on the exclude tab.
        val isExcluded = configInterface.includedApplications.isEmpty()
        val selected = if (isExcluded) configInterface.excludedApplications else configInterface.includedApplications
        AppListDialogFragment().apply {
            arguments = bundleOf("selected_apps" to selected.toTypedArray(), "is_excluded" to isExcluded)
        }.show(childFragmentManager, null)
    }
}
