/*
 * Binds the tunnel editor screen to a ConfigProxy. Interface properties fill their text fields,
 * typed text flows back through the listener objects held below, peers are shown through an
 * ItemChangeListener on peersLayout, and one button shows a count of included or excluded
 * applications. Setters and onFieldChange never touch views: they OR bits into mDirtyFlags under a
 * lock and request a rebind. executeBindings takes and clears those bits in one step and refreshes
 * only the views whose masks they hit. Bits 0x1 to 0x40 track the app lists, interface, peers,
 * config, fragment and name; 0x80 to 0x2000000000 track single properties; 0x4000000000 means a
 * full bind.
 */
package org.amnezia.awg.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter.setText
import androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyFormatException
import org.amnezia.awg.crypto.KeyPair
import org.amnezia.awg.fragment.TunnelEditorFragment
import org.amnezia.awg.generated.callback.OnClickListener
import org.amnezia.awg.viewmodel.ConfigProxy
import org.amnezia.awg.viewmodel.InterfaceProxy
import org.amnezia.awg.viewmodel.PeerProxy
import org.amnezia.awg.widget.KeyInputFilter

import ru.vlcty.vpn.R

/**
 * Slots 0 to 35 of the mapped array hold the bound views passed to the superclass, and slot 38 is
 * the private key TextInputLayout. Each cast throws if the layout puts a view of another type in
 * that slot.
 */
class TunnelEditorFragmentBindingImpl private constructor(view: View, bindings: Array<out Any?>) :
    TunnelEditorFragmentBinding(view, bindings[35] as MaterialButton,
        bindings[4] as TextInputEditText, bindings[25] as TextInputEditText,
        bindings[13] as TextInputEditText, bindings[32] as TextInputEditText,
        bindings[6] as TextInputEditText, bindings[24] as TextInputEditText,
        bindings[11] as TextInputEditText, bindings[15] as TextInputEditText, bindings[1] as TextInputEditText,
        bindings[8] as TextInputEditText, bindings[10] as TextInputEditText, bindings[9] as TextInputEditText,
        bindings[29] as TextInputEditText, bindings[5] as TextInputEditText,
        bindings[0] as CoordinatorLayout, bindings[30] as TextInputEditText, bindings[7] as TextInputEditText,
        bindings[34] as LinearLayout, bindings[2] as TextInputEditText, bindings[38] as TextInputLayout,
        bindings[3] as TextInputEditText, bindings[31] as TextInputEditText, bindings[28] as TextInputEditText,
        bindings[26] as TextInputEditText, bindings[27] as TextInputEditText, bindings[12] as TextInputEditText,
        bindings[16] as TextInputEditText, bindings[33] as MaterialButton, bindings[19] as TextInputEditText,
        bindings[20] as TextInputEditText, bindings[21] as TextInputEditText, bindings[22] as TextInputEditText,
        bindings[23] as TextInputEditText, bindings[14] as TextInputEditText,
        bindings[18] as TextInputEditText, bindings[17] as TextInputEditText), OnClickListener.Listener {

    // 69 is the slot count: 36 bound views plus the 33 layout ids that sViewsWithIds maps to slots
    // 36 to 68.
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 69, sViewsWithIds))

    // This listener object and the three below are created on the first pass that needs them and
    // then reused; later passes only retarget them.
    @JvmField
    var mClipboardUtilsCopyTextViewAndroidViewViewOnClickListener: TunnelDetailPeerBindingImpl.OnClickListenerImpl? = null

    @JvmField
    var mFragmentOnKeyClickAndroidViewViewOnClickListener: TunnelEditorPeerBindingImpl.OnClickListenerImpl? = null

    @JvmField
    var mFragmentOnKeyFocusChangeAndroidViewViewOnFocusChangeListener: KeyFocusChangeListenerImpl? = null

    @JvmField
    var mFragmentOnRequestSetExcludedIncludedApplicationsAndroidViewViewOnClickListener: TunnelEditorPeerBindingImpl.OnClickListenerImpl? = null

    // The item layout and peers list from the last peer rebind; executeBindings compares against
    // these two fields to skip rebinding a list that has not changed.
    @JvmField
    var mOldAndroidLayoutTunnelEditorPeer: Int = 0

    @JvmField
    var mOldConfigPeers: ObservableList<*>? = null

    // Inverse Binding Event Handlers
    val addressesLabelTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 0)
    // Each number selects the branch of TunnelEditorFieldListener.onChange that reads the same
    // view, so a number changed here must change there too; for example, 24 selects the
    // cookieReplyPacketJunkSizeText branch.
    val contentPaddingAdditionTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 21)
    val cookieReplyPacketJunkSizeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 24)
    val disableCookiesTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 25)
    val dnsServersTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 26)
    val headerProtectionKeyTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 27)
    val initPacketJunkSizeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 28)
    // The name and init packet magic header fields use TunnelEditorTextListener instead: field 0
    // writes the name through setName, and field 1 writes the interface property and fires id 22.
    val initPacketMagicHeaderTextandroidTextAttrChanged = TunnelEditorTextListener(this, 1)
    val interfaceNameTextandroidTextAttrChanged = TunnelEditorTextListener(this, 0)
    val junkPacketCountTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 1)
    val junkPacketMaxSizeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 2)
    val junkPacketMinSizeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 3)
    val keepaliveTimeoutTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 4)
    val listenPortTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 5)
    val maxHandshakeAttemptsTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 6)
    val mtuTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 7)
    val privateKeyTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 8)
    val randomTrailersTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 9)
    val rejectAfterTimeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 10)
    val rekeyAfterTimeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 11)
    val rekeyTimeoutTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 12)
    val responsePacketJunkSizeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 13)
    val responsePacketMagicHeaderTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 14)
    val specialJunkI1TextandroidTextAttrChanged = TunnelEditorFieldListener(this, 15)
    val specialJunkI2TextandroidTextAttrChanged = TunnelEditorFieldListener(this, 16)
    val specialJunkI3TextandroidTextAttrChanged = TunnelEditorFieldListener(this, 17)
    val specialJunkI4TextandroidTextAttrChanged = TunnelEditorFieldListener(this, 18)
    val specialJunkI5TextandroidTextAttrChanged = TunnelEditorFieldListener(this, 19)
    val transportPacketJunkSizeTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 20)
    val transportPacketMagicHeaderTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 22)
    val underloadPacketMagicHeaderTextandroidTextAttrChanged = TunnelEditorFieldListener(this, 23)

    // Starts at -1 (every bit set), but the init block replaces it with the first-bind bit. It is
    // read and written only inside synchronized(this), because setters, property callbacks and
    // executeBindings all touch it.
    @JvmField
    var mDirtyFlags: Long = -1L

    // Routes the add-peer button's click to _internalCallbackOnClick.
    @JvmField
    val mCallback2: OnClickListener

    // Clears the tags that the data binding layout put on the bound views, then links the root
    // view to this binding.
    init {
        addPeerButton.setTag(null)
        addressesLabelText.setTag(null)
        contentPaddingAdditionText.setTag(null)
        cookieReplyPacketJunkSizeText.setTag(null)
        disableCookiesText.setTag(null)
        dnsServersText.setTag(null)
        headerProtectionKeyText.setTag(null)
        initPacketJunkSizeText.setTag(null)
        initPacketMagicHeaderText.setTag(null)
        interfaceNameText.setTag(null)
        junkPacketCountText.setTag(null)
        junkPacketMaxSizeText.setTag(null)
        junkPacketMinSizeText.setTag(null)
        keepaliveTimeoutText.setTag(null)
        listenPortText.setTag(null)
        mainContainer.setTag(null)
        maxHandshakeAttemptsText.setTag(null)
        mtuText.setTag(null)
        peersLayout.setTag(null)
        privateKeyText.setTag(null)
        publicKeyText.setTag(null)
        randomTrailersText.setTag(null)
        rejectAfterTimeText.setTag(null)
        rekeyAfterTimeText.setTag(null)
        rekeyTimeoutText.setTag(null)
        responsePacketJunkSizeText.setTag(null)
        responsePacketMagicHeaderText.setTag(null)
        setExcludedApplications.setTag(null)
        specialJunkI1Text.setTag(null)
        specialJunkI2Text.setTag(null)
        specialJunkI3Text.setTag(null)
        specialJunkI4Text.setTag(null)
        specialJunkI5Text.setTag(null)
        transportPacketJunkSizeText.setTag(null)
        transportPacketMagicHeaderText.setTag(null)
        underloadPacketMagicHeaderText.setTag(null)
        setRootTag(view)
        mCallback2 = OnClickListener(this)
        synchronized(this) {
            // Replaces the -1 start value. With this bit alone, the first pass reads every value
            // and also runs the 0x4000000000 block that installs the text watchers, filters and
            // click listeners.
            mDirtyFlags = 0x4000000000L
        }
        requestRebind()
    }

    // The first-bind bit is in every mask, so the next pass refreshes every field.
    override fun invalidateAll() {
        synchronized(this) {
            // Assigning instead of OR-ing drops any pending bits, but this bit already covers
            // everything they would refresh.
            mDirtyFlags = 0x4000000000L
        }
        requestRebind()
    }

    // True while any bit is waiting, including the first-bind bit before the first pass.
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    // Ids 6, 18 and 35 are the same ids the setters pass to notifyPropertyChanged. Any other id
    // returns false and changes nothing.
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        when (variableId) {
            6 -> {
                setConfig(variable as ConfigProxy?)
            }
            18 -> {
                setFragment(variable as TunnelEditorFragment?)
            }
            35 -> {
                setName(variable as String?)
            }
            else -> {
                return false
            }
        }
        return true
    }

    override fun setConfig(config: ConfigProxy?) {
        mConfig = config
        synchronized(this) {
            // Bit 0x10 makes the next pass re-read the interface, every interface property, the
            // app lists and the peers from the new config.
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        notifyPropertyChanged(6)
        super.requestRebind()
    }

    override fun setFragment(fragment: TunnelEditorFragment?) {
        mFragment = fragment
        synchronized(this) {
            // Bit 0x20 retargets the key and application listeners to this fragment and re-runs
            // the peer block. A null fragment leaves those listeners null, so the views lose their
            // click and focus handlers.
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        notifyPropertyChanged(18)
        super.requestRebind()
    }

    override fun setName(name: String?) {
        mName = name
        synchronized(this) {
            // Bit 0x40 refreshes only interfaceNameText, and the interface read block at the top
            // of executeBindings is skipped for it. Each keystroke in the name field comes back
            // through here via TunnelEditorTextListener.
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        notifyPropertyChanged(35)
        super.requestRebind()
    }

    // localFieldId is the slot passed to updateRegistration in executeBindings: 0 is the excluded
    // list, 1 the interface, 2 the peers and 3 the included list. Returning true makes the base
    // class request a rebind; unknown slots return false.
    override fun onFieldChange(localFieldId: Int, fieldId: Int, `object`: Any?): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeConfigInterfaceExcludedApplications(`object` as ObservableList<*>?, fieldId)
            }
            1 -> {
                return onChangeConfigInterface(`object` as InterfaceProxy?, fieldId)
            }
            2 -> {
                return onChangeConfigPeers(`object` as ObservableList<*>?, fieldId)
            }
            3 -> {
                return onChangeConfigInterfaceIncludedApplications(
                    `object` as ObservableList<*>?,
                    fieldId
                )
            }
        }
        return false
    }

    private fun onChangeConfigInterfaceExcludedApplications(
        configInterfaceExcludedApplications: ObservableList<*>?,
        fieldId: Int
    ): Boolean {
        // Changes inside an observed list arrive with field id 0. Bit 0x1 re-runs the included
        // block, and if no app is included, the excluded label is recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    // Field ids are the generated binding ids of the InterfaceProxy properties.
    private fun onChangeConfigInterface(configInterface: InterfaceProxy?, fieldId: Int): Boolean {
        // Id 0 stands for a change to every property, so bit 0x2 makes the next pass re-read all
        // of them.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        } else if (fieldId == 38) { // privateKey
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x80L
            }
            return true
        } else if (fieldId == 39) { // publicKey
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x100L
            }
            return true
        } else if (fieldId == 2) { // addresses
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x200L
            }
            return true
        } else if (fieldId == 32) { // listenPort
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x400L
            }
            return true
        } else if (fieldId == 11) { // dnsServers
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x800L
            }
            return true
        } else if (fieldId == 34) { // mtu
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1000L
            }
            return true
        } else if (fieldId == 26) { // junkPacketCount
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2000L
            }
            return true
        } else if (fieldId == 28) { // junkPacketMinSize
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4000L
            }
            return true
        } else if (fieldId == 27) { // junkPacketMaxSize
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8000L
            }
            return true
        } else if (fieldId == 21) { // initPacketJunkSize
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10000L
            }
            return true
        } else if (fieldId == 44) { // responsePacketJunkSize
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20000L
            }
            return true
        } else if (fieldId == 9) { // cookieReplyPacketJunkSize
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x40000L
            }
            return true
        } else if (fieldId == 55) { // transportPacketJunkSize
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x80000L
            }
            return true
        } else if (fieldId == 22) { // initPacketMagicHeader
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x100000L
            }
            return true
        } else if (fieldId == 45) { // responsePacketMagicHeader
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x200000L
            }
            return true
        } else if (fieldId == 60) { // underloadPacketMagicHeader
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x400000L
            }
            return true
        } else if (fieldId == 56) { // transportPacketMagicHeader
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x800000L
            }
            return true
        } else if (fieldId == 48) { // specialJunkI1
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1000000L
            }
            return true
        } else if (fieldId == 49) { // specialJunkI2
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2000000L
            }
            return true
        } else if (fieldId == 50) { // specialJunkI3
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4000000L
            }
            return true
        } else if (fieldId == 51) { // specialJunkI4
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8000000L
            }
            return true
        } else if (fieldId == 52) { // specialJunkI5
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10000000L
            }
            return true
        } else if (fieldId == 19) { // headerProtectionKey
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20000000L
            }
            return true
        } else if (fieldId == 8) { // contentPaddingAddition
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x40000000L
            }
            return true
        } else if (fieldId == 42) { // rekeyAfterTime
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x80000000L
            }
            return true
        } else if (fieldId == 43) { // rekeyTimeout
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x100000000L
            }
            return true
        } else if (fieldId == 41) { // rejectAfterTime
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x200000000L
            }
            return true
        } else if (fieldId == 29) { // keepaliveTimeout
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x400000000L
            }
            return true
        } else if (fieldId == 33) { // maxHandshakeAttempts
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x800000000L
            }
            return true
        } else if (fieldId == 40) { // randomTrailers
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1000000000L
            }
            return true
        } else if (fieldId == 10) { // disableCookies
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2000000000L
            }
            return true
        } else if (fieldId == 20) { // includedApplications
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        } else if (fieldId == 13) { // excludedApplications
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    private fun onChangeConfigPeers(configPeers: ObservableList<*>?, fieldId: Int): Boolean {
        // Bit 0x4 re-runs the peer block, but that block only acts when the peers object or the
        // item layout differs from the last pass.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        return false
    }

    private fun onChangeConfigInterfaceIncludedApplications(
        configInterfaceIncludedApplications: ObservableList<*>?,
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        return false
    }

    // Each pass reads values into locals, derives the application label, then pushes values into
    // views. Each local is read under the same mask that later guards its setText, so a view gets
    // null text only when the config or its interface is null.
    override fun executeBindings() {
        // Taking the bits and zeroing them in one locked step means a change that arrives mid-pass
        // sets fresh bits for the next pass instead of being lost.
        var dirtyFlags: Long = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0L
            flags
        }
        val config = mConfig
        val fragment = mFragment
        val name = mName
        var configInterface: InterfaceProxy? = null
        var junkPacketMaxSize: String? = null
        var disableCookies: String? = null
        var underloadPacketMagicHeader: String? = null
        var keepaliveTimeout: String? = null
        var specialJunkI4: String? = null
        var privateKey: String? = null
        var rekeyTimeout: String? = null
        var randomTrailers: String? = null
        var specialJunkI1: String? = null
        var specialJunkI5: String? = null
        var includedApplicationsSize = 0
        var hasIncludedApplications = false
        var dnsServers: String? = null
        var cookieReplyPacketJunkSize: String? = null
        var initPacketMagicHeader: String? = null
        var transportPacketJunkSize: String? = null
        var transportPacketMagicHeader: String? = null
        var mtu: String? = null
        var maxHandshakeAttempts: String? = null
        var specialJunkI2: String? = null
        var responsePacketJunkSize: String? = null
        var contentPaddingAddition: String? = null
        var responsePacketMagicHeader: String? = null
        var headerProtectionKey: String? = null
        var junkPacketCount: String? = null
        var publicKey: String? = null
        var junkPacketMinSize: String? = null
        var specialJunkI3: String? = null
        var listenPort: String? = null
        var rekeyAfterTime: String? = null
        var addresses: String? = null
        var rejectAfterTime: String? = null
        var initPacketJunkSize: String? = null
        var peers: ObservableArrayList<PeerProxy>? = null
        // 0x7fffffffbf is every bit up to and including the first-bind bit except 0x40, so a
        // name-only change skips all interface reads.
        if (dirtyFlags and 0x7fffffffbfL != 0L) {
            // 0x7fffffff9b also drops 0x20 and 0x4, so a fragment or peers change does not re-read
            // the interface.
            if (dirtyFlags and 0x7fffffff9bL != 0L) {
                configInterface = config?.`interface`
                // Slot 1 observes the current interface; registering a different object replaces
                // the old registration, which is how its property ids reach
                // onChangeConfigInterface.
                updateRegistration(1, configInterface)
                // Each property check has the form 0x4000000012 plus its own bit. Example: an mtu
                // change sets only 0x1000, so 0x4000001012 matches while every other property
                // check in this block fails and those locals stay null.
                if (dirtyFlags and 0x4000008012L != 0L && configInterface != null) {
                    junkPacketMaxSize = configInterface.junkPacketMaxSize
                }
                if (dirtyFlags and 0x6000000012L != 0L && configInterface != null) {
                    disableCookies = configInterface.disableCookies
                }
                if (dirtyFlags and 0x4000400012L != 0L && configInterface != null) {
                    underloadPacketMagicHeader = configInterface.underloadPacketMagicHeader
                }
                if (dirtyFlags and 0x4400000012L != 0L && configInterface != null) {
                    keepaliveTimeout = configInterface.keepaliveTimeout
                }
                if (dirtyFlags and 0x4008000012L != 0L && configInterface != null) {
                    specialJunkI4 = configInterface.specialJunkI4
                }
                if (dirtyFlags and 0x4000000092L != 0L && configInterface != null) {
                    privateKey = configInterface.privateKey
                }
                if (dirtyFlags and 0x4100000012L != 0L && configInterface != null) {
                    rekeyTimeout = configInterface.rekeyTimeout
                }
                if (dirtyFlags and 0x5000000012L != 0L && configInterface != null) {
                    randomTrailers = configInterface.randomTrailers
                }
                if (dirtyFlags and 0x4001000012L != 0L && configInterface != null) {
                    specialJunkI1 = configInterface.specialJunkI1
                }
                if (dirtyFlags and 0x4010000012L != 0L && configInterface != null) {
                    specialJunkI5 = configInterface.specialJunkI5
                }
                // 0x400000001b covers the first-bind, config, interface, included-list and
                // excluded-list bits. The excluded bit is included because the excluded count is
                // shown only when this block finds no included apps.
                if (dirtyFlags and 0x400000001bL != 0L) {
                    val includedApplications = configInterface?.includedApplications
                    updateRegistration(3, includedApplications)
                    // Example: three included apps give size 3 and set 0x10000000000 for the
                    // included label; zero sets 0x8000000000, which sends the pass into the
                    // excluded block below.
                    includedApplicationsSize = includedApplications?.size ?: 0
                    hasIncludedApplications = includedApplicationsSize > 0
                    // Selects which label text gets resolved below
                    dirtyFlags = if (hasIncludedApplications) {
                        dirtyFlags or 0x10000000000L
                    } else {
                        dirtyFlags or 0x8000000000L
                    }
                }
                if (dirtyFlags and 0x4000000812L != 0L && configInterface != null) {
                    dnsServers = configInterface.dnsServers
                }
                if (dirtyFlags and 0x4000040012L != 0L && configInterface != null) {
                    cookieReplyPacketJunkSize = configInterface.cookieReplyPacketJunkSize
                }
                if (dirtyFlags and 0x4000100012L != 0L && configInterface != null) {
                    initPacketMagicHeader = configInterface.initPacketMagicHeader
                }
                if (dirtyFlags and 0x4000080012L != 0L && configInterface != null) {
                    transportPacketJunkSize = configInterface.transportPacketJunkSize
                }
                if (dirtyFlags and 0x4000800012L != 0L && configInterface != null) {
                    transportPacketMagicHeader = configInterface.transportPacketMagicHeader
                }
                if (dirtyFlags and 0x4000001012L != 0L && configInterface != null) {
                    mtu = configInterface.mtu
                }
                if (dirtyFlags and 0x4800000012L != 0L && configInterface != null) {
                    maxHandshakeAttempts = configInterface.maxHandshakeAttempts
                }
                if (dirtyFlags and 0x4002000012L != 0L && configInterface != null) {
                    specialJunkI2 = configInterface.specialJunkI2
                }
                if (dirtyFlags and 0x4000020012L != 0L && configInterface != null) {
                    responsePacketJunkSize = configInterface.responsePacketJunkSize
                }
                if (dirtyFlags and 0x4040000012L != 0L && configInterface != null) {
                    contentPaddingAddition = configInterface.contentPaddingAddition
                }
                if (dirtyFlags and 0x4000200012L != 0L && configInterface != null) {
                    responsePacketMagicHeader = configInterface.responsePacketMagicHeader
                }
                if (dirtyFlags and 0x4020000012L != 0L && configInterface != null) {
                    headerProtectionKey = configInterface.headerProtectionKey
                }
                if (dirtyFlags and 0x4000002012L != 0L && configInterface != null) {
                    junkPacketCount = configInterface.junkPacketCount
                }
                // 0x100 is the bit for the publicKey id, not the privateKey bit 0x80. The derived
                // key is therefore recomputed on a publicKey notification, a config or interface
                // change, or the first bind.
                if (dirtyFlags and 0x4000000112L != 0L && configInterface != null) {
                    // An unparsable private key shows an empty public key
                    publicKey = ""
                    try {
                        // Derives the public key from the base64 private key; on
                        // KeyFormatException, the empty string set above stays.
                        publicKey = KeyPair(Key.fromBase64(configInterface.privateKey)).publicKey.toBase64()
                    } catch (e: KeyFormatException) {
                    }
                }
                if (dirtyFlags and 0x4000004012L != 0L && configInterface != null) {
                    junkPacketMinSize = configInterface.junkPacketMinSize
                }
                if (dirtyFlags and 0x4004000012L != 0L && configInterface != null) {
                    specialJunkI3 = configInterface.specialJunkI3
                }
                if (dirtyFlags and 0x4000000412L != 0L && configInterface != null) {
                    listenPort = configInterface.listenPort
                }
                if (dirtyFlags and 0x4080000012L != 0L && configInterface != null) {
                    rekeyAfterTime = configInterface.rekeyAfterTime
                }
                if (dirtyFlags and 0x4000000212L != 0L && configInterface != null) {
                    addresses = configInterface.addresses
                }
                if (dirtyFlags and 0x4200000012L != 0L && configInterface != null) {
                    rejectAfterTime = configInterface.rejectAfterTime
                }
                if (dirtyFlags and 0x4000010012L != 0L && configInterface != null) {
                    initPacketJunkSize = configInterface.initPacketJunkSize
                }
            }
            // 0x4000000034 combines the first-bind, fragment, config and peers bits.
            if (dirtyFlags and 0x4000000034L != 0L) {
                // Slot 2 observes the peers list itself, so adding or removing a peer reaches
                // onChangeConfigPeers.
                peers = config?.peers
                updateRegistration(2, peers)
            }
        }
        // These stay null unless the listener block below runs, and null values clear the views'
        // handlers at the 0x4000000020 check.
        var requestApplicationsListener: TunnelEditorPeerBindingImpl.OnClickListenerImpl? = null
        var keyFocusChangeListener: KeyFocusChangeListenerImpl? = null
        var keyClickListener: TunnelEditorPeerBindingImpl.OnClickListenerImpl? = null
        // Runs on the first bind or a fragment change, and only with a non-null fragment.
        if (dirtyFlags and 0x4000000034L != 0L && dirtyFlags and 0x4000000020L != 0L && fragment != null) {
            requestApplicationsListener = mFragmentOnRequestSetExcludedIncludedApplicationsAndroidViewViewOnClickListener
            // Each of the three listeners is created once and cached in its field; later passes
            // only set value to the current fragment.
            if (requestApplicationsListener == null) {
                requestApplicationsListener = TunnelEditorPeerBindingImpl.OnClickListenerImpl(1)
                mFragmentOnRequestSetExcludedIncludedApplicationsAndroidViewViewOnClickListener = requestApplicationsListener
            }
            requestApplicationsListener.value = fragment
            keyFocusChangeListener = mFragmentOnKeyFocusChangeAndroidViewViewOnFocusChangeListener
            if (keyFocusChangeListener == null) {
                keyFocusChangeListener = KeyFocusChangeListenerImpl(1)
                mFragmentOnKeyFocusChangeAndroidViewViewOnFocusChangeListener = keyFocusChangeListener
            }
            keyFocusChangeListener.value = fragment
            keyClickListener = mFragmentOnKeyClickAndroidViewViewOnClickListener
            if (keyClickListener == null) {
                keyClickListener = TunnelEditorPeerBindingImpl.OnClickListenerImpl(2)
                mFragmentOnKeyClickAndroidViewViewOnClickListener = keyClickListener
            }
            keyClickListener.value = fragment
        }
        var excludedApplicationsSize = 0
        var hasExcludedApplications = false
        // Excluded applications only matter when no application is included
        if (dirtyFlags and 0x8000000000L != 0L) {
            if (config != null) {
                configInterface = config.`interface`
            }
            updateRegistration(1, configInterface)
            val excludedApplications = configInterface?.excludedApplications
            // Slot 0 observes the excluded list only on passes where no app is included; from then
            // on, its changes reach onChangeConfigInterfaceExcludedApplications.
            updateRegistration(0, excludedApplications)
            excludedApplicationsSize = excludedApplications?.size ?: 0
            hasExcludedApplications = excludedApplicationsSize > 0
            // Example: two excluded apps set 0x40000000000, giving the excluded plural with count
            // 2; none sets 0x20000000000, and the label falls back to all_applications below.
            dirtyFlags = if (hasExcludedApplications) {
                dirtyFlags or 0x40000000000L
            } else {
                dirtyFlags or 0x20000000000L
            }
        }
        // Bits 0x10000000000 and 0x40000000000 are set only on the local copy during this pass and
        // never in mDirtyFlags, so each plural text exists only when this pass counted the
        // matching list.
        var applicationsText: String? = if (dirtyFlags and 0x10000000000L != 0L) {
            setExcludedApplications.resources
                .getQuantityString(R.plurals.set_included_applications, includedApplicationsSize, includedApplicationsSize)
        } else {
            null
        }
        var excludedApplicationsText: String? = if (dirtyFlags and 0x40000000000L != 0L) {
            setExcludedApplications.resources
                .getQuantityString(R.plurals.set_excluded_applications, excludedApplicationsSize, excludedApplicationsSize)
        } else {
            null
        }
        // With no included apps, an empty excluded list shows all_applications; otherwise the
        // excluded plural stays. When the excluded block did not run, the excluded text is cleared
        // so it cannot reach the label.
        if (dirtyFlags and 0x8000000000L != 0L) {
            if (!hasExcludedApplications) {
                excludedApplicationsText = setExcludedApplications.resources.getString(R.string.all_applications)
            }
        } else {
            excludedApplicationsText = null
        }
        // Same mask as the included block, so the label is written exactly when the included count
        // was recomputed.
        val applicationsFlags = dirtyFlags and 0x400000001bL
        if (applicationsFlags != 0L) {
            if (!hasIncludedApplications) {
                // With no included apps, the button shows the excluded text or all_applications;
                // for example, zero included and zero excluded gives all_applications.
                applicationsText = excludedApplicationsText
            }
        } else {
            applicationsText = null
        }
        // Runs on each full bind. It installs the inverse listeners as text watchers, the key
        // input filters, the add-peer callback and the public key click listener. After
        // invalidateAll it runs again and re-installs the same listener objects.
        if (dirtyFlags and 0x4000000000L != 0L) {
            addPeerButton.setOnClickListener(mCallback2)
            setTextWatcher(addressesLabelText, addressesLabelTextandroidTextAttrChanged)
            setTextWatcher(contentPaddingAdditionText, contentPaddingAdditionTextandroidTextAttrChanged)
            setTextWatcher(cookieReplyPacketJunkSizeText, cookieReplyPacketJunkSizeTextandroidTextAttrChanged)
            setTextWatcher(disableCookiesText, disableCookiesTextandroidTextAttrChanged)
            setTextWatcher(dnsServersText, dnsServersTextandroidTextAttrChanged)
            setTextWatcher(headerProtectionKeyText, headerProtectionKeyTextandroidTextAttrChanged)
            setTextWatcher(initPacketJunkSizeText, initPacketJunkSizeTextandroidTextAttrChanged)
            setTextWatcher(initPacketMagicHeaderText, initPacketMagicHeaderTextandroidTextAttrChanged)
            setFilter(interfaceNameText, KeyInputFilter(1))
            setTextWatcher(interfaceNameText, interfaceNameTextandroidTextAttrChanged)
            setTextWatcher(junkPacketCountText, junkPacketCountTextandroidTextAttrChanged)
            setTextWatcher(junkPacketMaxSizeText, junkPacketMaxSizeTextandroidTextAttrChanged)
            setTextWatcher(junkPacketMinSizeText, junkPacketMinSizeTextandroidTextAttrChanged)
            setTextWatcher(keepaliveTimeoutText, keepaliveTimeoutTextandroidTextAttrChanged)
            setTextWatcher(listenPortText, listenPortTextandroidTextAttrChanged)
            setTextWatcher(maxHandshakeAttemptsText, maxHandshakeAttemptsTextandroidTextAttrChanged)
            setTextWatcher(mtuText, mtuTextandroidTextAttrChanged)
            setFilter(this.privateKeyText, KeyInputFilter(0))
            setTextWatcher(this.privateKeyText, privateKeyTextandroidTextAttrChanged)
            // Created once and cached, then reused on later full binds.
            var copyTextListener = mClipboardUtilsCopyTextViewAndroidViewViewOnClickListener
            if (copyTextListener == null) {
                copyTextListener = TunnelDetailPeerBindingImpl.OnClickListenerImpl(2)
                mClipboardUtilsCopyTextViewAndroidViewViewOnClickListener = copyTextListener
            }
            this.publicKeyText.setOnClickListener(copyTextListener)
            setTextWatcher(randomTrailersText, randomTrailersTextandroidTextAttrChanged)
            setTextWatcher(rejectAfterTimeText, rejectAfterTimeTextandroidTextAttrChanged)
            setTextWatcher(rekeyAfterTimeText, rekeyAfterTimeTextandroidTextAttrChanged)
            setTextWatcher(rekeyTimeoutText, rekeyTimeoutTextandroidTextAttrChanged)
            setTextWatcher(responsePacketJunkSizeText, responsePacketJunkSizeTextandroidTextAttrChanged)
            setTextWatcher(responsePacketMagicHeaderText, responsePacketMagicHeaderTextandroidTextAttrChanged)
            setTextWatcher(specialJunkI1Text, specialJunkI1TextandroidTextAttrChanged)
            setTextWatcher(specialJunkI2Text, specialJunkI2TextandroidTextAttrChanged)
            setTextWatcher(specialJunkI3Text, specialJunkI3TextandroidTextAttrChanged)
            setTextWatcher(specialJunkI4Text, specialJunkI4TextandroidTextAttrChanged)
            setTextWatcher(specialJunkI5Text, specialJunkI5TextandroidTextAttrChanged)
            setTextWatcher(transportPacketJunkSizeText, transportPacketJunkSizeTextandroidTextAttrChanged)
            setTextWatcher(transportPacketMagicHeaderText, transportPacketMagicHeaderTextandroidTextAttrChanged)
            setTextWatcher(underloadPacketMagicHeaderText, underloadPacketMagicHeaderTextandroidTextAttrChanged)
        }
        // From here on, every setText is guarded by the same mask that read its value above.
        if (dirtyFlags and 0x4000000212L != 0L) {
            setText(addressesLabelText, addresses)
        }
        if (dirtyFlags and 0x4040000012L != 0L) {
            setText(contentPaddingAdditionText, contentPaddingAddition)
        }
        if (dirtyFlags and 0x4000040012L != 0L) {
            setText(cookieReplyPacketJunkSizeText, cookieReplyPacketJunkSize)
        }
        if (dirtyFlags and 0x6000000012L != 0L) {
            setText(disableCookiesText, disableCookies)
        }
        if (dirtyFlags and 0x4000000812L != 0L) {
            setText(dnsServersText, dnsServers)
        }
        if (dirtyFlags and 0x4020000012L != 0L) {
            setText(headerProtectionKeyText, headerProtectionKey)
        }
        if (dirtyFlags and 0x4000010012L != 0L) {
            setText(initPacketJunkSizeText, initPacketJunkSize)
        }
        if (dirtyFlags and 0x4000100012L != 0L) {
            setText(initPacketMagicHeaderText, initPacketMagicHeader)
        }
        // The name comes from mName, not the interface, so only bit 0x40 or a full bind refreshes
        // it.
        if (dirtyFlags and 0x4000000040L != 0L) {
            setText(interfaceNameText, name)
        }
        if (dirtyFlags and 0x4000002012L != 0L) {
            setText(junkPacketCountText, junkPacketCount)
        }
        if (dirtyFlags and 0x4000008012L != 0L) {
            setText(junkPacketMaxSizeText, junkPacketMaxSize)
        }
        if (dirtyFlags and 0x4000004012L != 0L) {
            setText(junkPacketMinSizeText, junkPacketMinSize)
        }
        if (dirtyFlags and 0x4400000012L != 0L) {
            setText(keepaliveTimeoutText, keepaliveTimeout)
        }
        if (dirtyFlags and 0x4000000412L != 0L) {
            setText(listenPortText, listenPort)
        }
        if (dirtyFlags and 0x4800000012L != 0L) {
            setText(maxHandshakeAttemptsText, maxHandshakeAttempts)
        }
        if (dirtyFlags and 0x4000001012L != 0L) {
            setText(mtuText, mtu)
        }
        // The peer block runs on the first bind or on a fragment, config or peers change.
        val peersFlags = dirtyFlags and 0x4000000034L
        if (peersFlags != 0L) {
            val peersLayout = this.peersLayout
            val oldConfigPeers = mOldConfigPeers
            val oldLayoutTunnelEditorPeer = mOldAndroidLayoutTunnelEditorPeer
            // Rebinds the peer list only when the list or its item layout changed
            if (oldConfigPeers !== peers || oldLayoutTunnelEditorPeer != R.layout.tunnel_editor_peer) {
                // The ItemChangeListener is kept as a tag on peersLayout, so later passes find the
                // same one.
                var listener = peersLayout.getTag(R.id.item_change_listener) as ItemChangeListener?
                if (listener != null && oldConfigPeers != null
                    && oldLayoutTunnelEditorPeer != R.layout.tunnel_editor_peer
                ) {
                    // When the item layout changed and a list was bound before, the old listener
                    // is detached and dropped so a new one is built below.
                    listener.setList(null)
                    peersLayout.getTag(R.id.item_change_listener)
                    peersLayout.setTag(R.id.item_change_listener, null)
                    listener = null
                }
                // A null peers list leaves any existing listener and its list as they are.
                if (peers != null) {
                    if (listener == null) {
                        // Built with the fragment current at this pass.
                        listener = ItemChangeListener(peersLayout, fragment)
                        peersLayout.getTag(R.id.item_change_listener)
                        peersLayout.setTag(R.id.item_change_listener, listener)
                    }
                    // Sets the list the listener shows; with a reused listener, this swaps in the
                    // new config's peers.
                    listener.setList(peers)
                }
            }
        }
        // Applies on the first bind or a fragment change; with a null fragment, these calls set
        // null listeners and remove earlier ones.
        if (dirtyFlags and 0x4000000020L != 0L) {
            this.privateKeyText.setOnClickListener(keyClickListener)
            this.privateKeyText.setOnFocusChangeListener(keyFocusChangeListener)
            setExcludedApplications.setOnClickListener(requestApplicationsListener)
        }
        // privateKeyText refreshes on bit 0x80, the bit for the privateKey id.
        if (dirtyFlags and 0x4000000092L != 0L) {
            setText(this.privateKeyText, privateKey)
        }
        // The derived public key is written under the same 0x100 mask that computed it.
        if (dirtyFlags and 0x4000000112L != 0L) {
            setText(this.publicKeyText, publicKey)
        }
        if (dirtyFlags and 0x5000000012L != 0L) {
            setText(randomTrailersText, randomTrailers)
        }
        if (dirtyFlags and 0x4200000012L != 0L) {
            setText(rejectAfterTimeText, rejectAfterTime)
        }
        if (dirtyFlags and 0x4080000012L != 0L) {
            setText(rekeyAfterTimeText, rekeyAfterTime)
        }
        if (dirtyFlags and 0x4100000012L != 0L) {
            setText(rekeyTimeoutText, rekeyTimeout)
        }
        if (dirtyFlags and 0x4000020012L != 0L) {
            setText(responsePacketJunkSizeText, responsePacketJunkSize)
        }
        if (dirtyFlags and 0x4000200012L != 0L) {
            setText(responsePacketMagicHeaderText, responsePacketMagicHeader)
        }
        // The application button label, derived above, is written under the included block's mask.
        if (applicationsFlags != 0L) {
            setText(setExcludedApplications, applicationsText)
        }
        if (dirtyFlags and 0x4001000012L != 0L) {
            setText(specialJunkI1Text, specialJunkI1)
        }
        if (dirtyFlags and 0x4002000012L != 0L) {
            setText(specialJunkI2Text, specialJunkI2)
        }
        if (dirtyFlags and 0x4004000012L != 0L) {
            setText(specialJunkI3Text, specialJunkI3)
        }
        if (dirtyFlags and 0x4008000012L != 0L) {
            setText(specialJunkI4Text, specialJunkI4)
        }
        if (dirtyFlags and 0x4010000012L != 0L) {
            setText(specialJunkI5Text, specialJunkI5)
        }
        if (dirtyFlags and 0x4000080012L != 0L) {
            setText(transportPacketJunkSizeText, transportPacketJunkSize)
        }
        if (dirtyFlags and 0x4000800012L != 0L) {
            setText(transportPacketMagicHeaderText, transportPacketMagicHeader)
        }
        if (dirtyFlags and 0x4000400012L != 0L) {
            setText(underloadPacketMagicHeaderText, underloadPacketMagicHeader)
        }
        // Recorded last, so the next pass compares against what this pass bound.
        if (peersFlags != 0L) {
            mOldConfigPeers = peers
            mOldAndroidLayoutTunnelEditorPeer = R.layout.tunnel_editor_peer
        }
    }

    // Handles the add-peer click: with a config, it appends a new PeerProxy to the config's peers
    // and binds the peer to that config; without a config, the click does nothing. The append is a
    // change to the list observed in slot 2.
    override fun _internalCallbackOnClick() {
        val config = mConfig
        if (config != null) {
            val peer = PeerProxy()
            config.peers.add(peer)
            peer.bind(config)
        }
    }

    companion object {
        /**
         * Layout view ids that get a slot in the mapped array but no binding expression; slots 36
         * to 68 continue after the 36 bound views.
         */
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.interface_title, 36)
            sViewsWithIds.put(R.id.interface_name_layout, 37)
            sViewsWithIds.put(R.id.private_key_text_layout, 38)
            sViewsWithIds.put(R.id.public_key_label_layout, 39)
            sViewsWithIds.put(R.id.addresses_label_layout, 40)
            sViewsWithIds.put(R.id.listen_port_label_layout, 41)
            sViewsWithIds.put(R.id.dns_servers_label_layout, 42)
            sViewsWithIds.put(R.id.mtu_label_layout, 43)
            sViewsWithIds.put(R.id.junk_packet_count_layout, 44)
            sViewsWithIds.put(R.id.junk_packet_min_size_layout, 45)
            sViewsWithIds.put(R.id.junk_packet_max_size_layout, 46)
            sViewsWithIds.put(R.id.init_packet_junk_size_layout, 47)
            sViewsWithIds.put(R.id.response_packet_junk_size_layout, 48)
            sViewsWithIds.put(R.id.cookie_reply_packet_junk_size_layout, 49)
            sViewsWithIds.put(R.id.transport_packet_junk_size_layout, 50)
            sViewsWithIds.put(R.id.init_packet_magic_header_layout, 51)
            sViewsWithIds.put(R.id.response_packet_magic_header_layout, 52)
            sViewsWithIds.put(R.id.underload_packet_magic_header_layout, 53)
            sViewsWithIds.put(R.id.transport_packet_magic_header_layout, 54)
            sViewsWithIds.put(R.id.special_junk_i1_layout, 55)
            sViewsWithIds.put(R.id.special_junk_i2_layout, 56)
            sViewsWithIds.put(R.id.special_junk_i3_layout, 57)
            sViewsWithIds.put(R.id.special_junk_i4_layout, 58)
            sViewsWithIds.put(R.id.special_junk_i5_layout, 59)
            sViewsWithIds.put(R.id.header_protection_key_layout, 60)
            sViewsWithIds.put(R.id.content_padding_addition_layout, 61)
            sViewsWithIds.put(R.id.rekey_after_time_layout, 62)
            sViewsWithIds.put(R.id.rekey_timeout_layout, 63)
            sViewsWithIds.put(R.id.reject_after_time_layout, 64)
            sViewsWithIds.put(R.id.keepalive_timeout_layout, 65)
            sViewsWithIds.put(R.id.max_handshake_attempts_layout, 66)
            sViewsWithIds.put(R.id.random_trailers_layout, 67)
            sViewsWithIds.put(R.id.disable_cookies_layout, 68)
        }
    }
}
