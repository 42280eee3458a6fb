package org.amnezia.awg.databinding

import androidx.databinding.InverseBindingListener
import androidx.databinding.adapters.TextViewBindingAdapter.getTextString

/**
 * Field 0 serves the tunnel name field and every other value serves the init packet magic
 * header.
 */
class TunnelEditorTextListener(
    val binding: TunnelEditorFragmentBindingImpl,
    val field: Int
) : InverseBindingListener {
    override fun onChange() {
        // Writes the edited tunnel name or init packet magic header back to the binding
        when (field) {
            0 -> {
                val textString = getTextString(binding.interfaceNameText)
                // setName raises only the name bit, so the edit never touches config.
                binding.setName(textString)
            }

            else -> {
                val textString = getTextString(binding.initPacketMagicHeaderText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.initPacketMagicHeader = textString
                    // Id 22 maps to bit 0x100000 in the binding.
                    configInterface.notifyPropertyChanged(22)
                }
            }
        }
    }
}
