/*
 * Carries text the user types in the tunnel editor back into the InterfaceProxy of the bound
 * config. The binding creates one instance per text field, each with a fixed field number, and
 * installs it as a text watcher on the first bind. When the text changes, onChange reads that
 * field's view, stores the string in the matching interface property and fires that property's
 * binding id. The binding's onChangeConfigInterface turns the id into a dirty bit, and the next
 * executeBindings pass writes the stored value back to the same view. Each branch's id must
 * therefore be one that method checks.
 */
package org.amnezia.awg.databinding

import androidx.databinding.InverseBindingListener
import androidx.databinding.adapters.TextViewBindingAdapter.getTextString

/**
 * Writes edited text back to the tunnel interface. Each field number, 0 to 28, serves one
 * text field.
 */
class TunnelEditorFieldListener(
    val binding: TunnelEditorFragmentBindingImpl,
    val field: Int
) : InverseBindingListener {
    /**
     * Runs after each change to the watched text. Every branch takes the same path: read the
     * view's current text, look up the interface through binding.mConfig, and assign the text and
     * notify only if both the config and its interface exist. If either is null, the edit is
     * dropped and nothing is notified. The text is stored exactly as typed; nothing here parses,
     * trims or validates it.
     */
    override fun onChange() {
        // Writes the edited text back to the interface property of this field
        when (field) {
            // Example: typing into addressesLabelText stores the text in addresses and fires id 2.
            // The binding maps 2 to dirty bit 0x200, whose mask 0x4000000212 makes the next pass
            // read addresses and call setText on addressesLabelText again.
            0 -> {
                val textString = getTextString(binding.addressesLabelText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.addresses = textString
                    // The echo back to the same view does not loop, because the data binding
                    // setText adapter returns without touching the view when the new text matches
                    // what it already shows.
                    configInterface.notifyPropertyChanged(2)
                }
            }

            1 -> {
                val textString = getTextString(binding.junkPacketCountText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.junkPacketCount = textString
                    // Id 26 becomes dirty bit 0x2000 in the binding, which refreshes
                    // junkPacketCountText.
                    configInterface.notifyPropertyChanged(26)
                }
            }

            2 -> {
                val textString = getTextString(binding.junkPacketMaxSizeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.junkPacketMaxSize = textString
                    // Id 27 maps to bit 0x8000 and id 28 in the next branch maps to 0x4000, so the
                    // max and min size ids do not follow the same order as their bits.
                    configInterface.notifyPropertyChanged(27)
                }
            }

            3 -> {
                val textString = getTextString(binding.junkPacketMinSizeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.junkPacketMinSize = textString
                    // Each field's refresh mask in the binding is its own bit plus 0x4000000012,
                    // which holds the first-bind, config and interface bits. A new config or
                    // interface therefore refreshes this field as well.
                    configInterface.notifyPropertyChanged(28)
                }
            }

            4 -> {
                val textString = getTextString(binding.keepaliveTimeoutText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.keepaliveTimeout = textString
                    // Id 29 maps to bit 0x400000000, above the 32 bits an Int could hold, which is
                    // why the binding keeps its dirty bits in a Long.
                    configInterface.notifyPropertyChanged(29)
                }
            }

            5 -> {
                val textString = getTextString(binding.listenPortText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.listenPort = textString
                    // Id 32 becomes bit 0x400; mask 0x4000000412 then selects listenPortText for
                    // the next setText.
                    configInterface.notifyPropertyChanged(32)
                }
            }

            6 -> {
                val textString = getTextString(binding.maxHandshakeAttemptsText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.maxHandshakeAttempts = textString
                    configInterface.notifyPropertyChanged(33)
                }
            }

            7 -> {
                val textString = getTextString(binding.mtuText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.mtu = textString
                    configInterface.notifyPropertyChanged(34)
                }
            }

            // Unlike every other branch, this one fires no id here. A refresh of privateKeyText
            // (id 38, bit 0x80) or of the derived publicKeyText (id 39, bit 0x100) depends on what
            // setPrivateKey notifies.
            8 -> {
                val textString = getTextString(binding.privateKeyText)
                binding.mConfig?.`interface`?.setPrivateKey(textString)
            }

            9 -> {
                val textString = getTextString(binding.randomTrailersText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.randomTrailers = textString
                    // Id 40 maps to bit 0x1000000000 in the binding.
                    configInterface.notifyPropertyChanged(40)
                }
            }

            10 -> {
                val textString = getTextString(binding.rejectAfterTimeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.rejectAfterTime = textString
                    // Ids 41, 42 and 43 for the three timer fields map to bits 0x200000000,
                    // 0x80000000 and 0x100000000.
                    configInterface.notifyPropertyChanged(41)
                }
            }

            11 -> {
                val textString = getTextString(binding.rekeyAfterTimeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.rekeyAfterTime = textString
                    configInterface.notifyPropertyChanged(42)
                }
            }

            12 -> {
                val textString = getTextString(binding.rekeyTimeoutText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.rekeyTimeout = textString
                    configInterface.notifyPropertyChanged(43)
                }
            }

            13 -> {
                val textString = getTextString(binding.responsePacketJunkSizeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.responsePacketJunkSize = textString
                    configInterface.notifyPropertyChanged(44)
                }
            }

            14 -> {
                val textString = getTextString(binding.responsePacketMagicHeaderText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.responsePacketMagicHeader = textString
                    configInterface.notifyPropertyChanged(45)
                }
            }

            15 -> {
                val textString = getTextString(binding.specialJunkI1Text)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.specialJunkI1 = textString
                    // Ids 48 to 52 for specialJunkI1 to specialJunkI5 map to bits 0x1000000
                    // through 0x10000000, one bit per field, in the same order.
                    configInterface.notifyPropertyChanged(48)
                }
            }

            16 -> {
                val textString = getTextString(binding.specialJunkI2Text)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.specialJunkI2 = textString
                    configInterface.notifyPropertyChanged(49)
                }
            }

            17 -> {
                val textString = getTextString(binding.specialJunkI3Text)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.specialJunkI3 = textString
                    configInterface.notifyPropertyChanged(50)
                }
            }

            18 -> {
                val textString = getTextString(binding.specialJunkI4Text)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.specialJunkI4 = textString
                    configInterface.notifyPropertyChanged(51)
                }
            }

            19 -> {
                val textString = getTextString(binding.specialJunkI5Text)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.specialJunkI5 = textString
                    configInterface.notifyPropertyChanged(52)
                }
            }

            20 -> {
                val textString = getTextString(binding.transportPacketJunkSizeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.transportPacketJunkSize = textString
                    // Id 55 maps to bit 0x80000.
                    configInterface.notifyPropertyChanged(55)
                }
            }

            // Field numbers do not follow id order: field 21 fires id 8, which the binding maps to
            // bit 0x40000000.
            21 -> {
                val textString = getTextString(binding.contentPaddingAdditionText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.contentPaddingAddition = textString
                    configInterface.notifyPropertyChanged(8)
                }
            }

            22 -> {
                val textString = getTextString(binding.transportPacketMagicHeaderText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.transportPacketMagicHeader = textString
                    configInterface.notifyPropertyChanged(56)
                }
            }

            23 -> {
                val textString = getTextString(binding.underloadPacketMagicHeaderText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.underloadPacketMagicHeader = textString
                    // Id 60 maps to bit 0x400000, while the transport magic header's id 56 in the
                    // previous branch maps to 0x800000.
                    configInterface.notifyPropertyChanged(60)
                }
            }

            24 -> {
                val textString = getTextString(binding.cookieReplyPacketJunkSizeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.cookieReplyPacketJunkSize = textString
                    // Id 9 maps to bit 0x40000, and ids 10 and 11 in the next two branches map to
                    // 0x2000000000 and 0x800.
                    configInterface.notifyPropertyChanged(9)
                }
            }

            25 -> {
                val textString = getTextString(binding.disableCookiesText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.disableCookies = textString
                    configInterface.notifyPropertyChanged(10)
                }
            }

            26 -> {
                val textString = getTextString(binding.dnsServersText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.dnsServers = textString
                    configInterface.notifyPropertyChanged(11)
                }
            }

            27 -> {
                val textString = getTextString(binding.headerProtectionKeyText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.headerProtectionKey = textString
                    // Id 19 maps to bit 0x20000000.
                    configInterface.notifyPropertyChanged(19)
                }
            }

            else -> {
                // Field 28 lands here, as does any other value outside 0 to 27, so every unknown
                // id writes initPacketJunkSize.
                val textString = getTextString(binding.initPacketJunkSizeText)
                val configInterface = binding.mConfig?.`interface`
                if (configInterface != null) {
                    configInterface.initPacketJunkSize = textString
                    // Id 21 maps to bit 0x10000 in the binding.
                    configInterface.notifyPropertyChanged(21)
                }
            }
        }
    }
}
