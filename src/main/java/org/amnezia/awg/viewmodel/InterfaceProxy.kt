/*
 * Keeps an interface section as a mutable map from attribute key to text. Each editable field
 * reads and writes one key of that map through the attribute delegate. An absent key reads as
 * empty text, and setting a field adds or replaces its key. Of the members shown, only
 * setPrivateKey notifies observers; the delegated setters change the map without notifying. The
 * two application lists are parsed once from their comma-separated keys at construction and are
 * not written back to the map.
 */
package org.amnezia.awg.viewmodel

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableArrayList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The editable [Interface] of a configuration, each field as the text the editor shows. The
 * binding's field ids: 38 is privateKey and 39 publicKey.
 */
class InterfaceProxy(attributes: Map<String, String> = emptyMap()) : BaseObservable() {
    /**
     * This is a copy, so edits never change the map the proxy was built from.
     */
    private val values = attributes.toMutableMap()

    /**
     * Each delegate names the exact key it stores, so the spelling here decides which attribute a
     * field shows. Address, for example, holds all addresses as one unsplit string.
     */
    var addresses by attribute(values, "Address")
    var dnsServers by attribute(values, "DNS")
    var listenPort by attribute(values, "ListenPort")
    var mtu by attribute(values, "MTU")
    var junkPacketCount by attribute(values, "Jc")
    var junkPacketMinSize by attribute(values, "Jmin")
    var junkPacketMaxSize by attribute(values, "Jmax")
    var initPacketJunkSize by attribute(values, "S1")
    var responsePacketJunkSize by attribute(values, "S2")
    var cookieReplyPacketJunkSize by attribute(values, "S3")
    var transportPacketJunkSize by attribute(values, "S4")
    var initPacketMagicHeader by attribute(values, "H1")
    var responsePacketMagicHeader by attribute(values, "H2")
    var underloadPacketMagicHeader by attribute(values, "H3")
    var transportPacketMagicHeader by attribute(values, "H4")
    var specialJunkI1 by attribute(values, "I1")
    var specialJunkI2 by attribute(values, "I2")
    var specialJunkI3 by attribute(values, "I3")
    var specialJunkI4 by attribute(values, "I4")
    var specialJunkI5 by attribute(values, "I5")
    var headerProtectionKey by attribute(values, "HeaderProtectionKey")
    var contentPaddingAddition by attribute(values, "ContentPaddingAddition")
    var rekeyAfterTime by attribute(values, "RekeyAfterTime")
    var rekeyTimeout by attribute(values, "RekeyTimeout")
    var rejectAfterTime by attribute(values, "RejectAfterTime")
    var keepaliveTimeout by attribute(values, "KeepaliveTimeout")
    var maxHandshakeAttempts by attribute(values, "MaxHandshakeAttempts")
    var randomTrailers by attribute(values, "RandomTrailers")
    var disableCookies by attribute(values, "DisableCookies")
    /**
     * Read-only here; writes go through setPrivateKey so that the change is announced.
     */
    val privateKey: String get() = values["PrivateKey"].orEmpty()
    val excludedApplications = applications("ExcludedApplications")
    val includedApplications = applications("IncludedApplications")

    /** The public key is derived from the private key, so both fields are told. */
    fun setPrivateKey(privateKey: String) {
        values["PrivateKey"] = privateKey
        notifyPropertyChanged(38)
        notifyPropertyChanged(39)
    }

    private fun applications(key: String) = ObservableArrayList<String>().apply {
        // A value like "a.b, , c.d" becomes [a.b, c.d]: parts are trimmed and blanks dropped. An
        // absent key gives an empty list.
        values[key]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.let { addAll(it) }
    }
}

/** A text field kept as the attribute key of a configuration section. */
internal fun attribute(values: MutableMap<String, String>, key: String) = object : ReadWriteProperty<Any, String> {
    // A key missing from the map reads as empty text, never null.
    override fun getValue(thisRef: Any, property: KProperty<*>) = values[key].orEmpty()
    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        // Writes straight into the map the proxy holds, without telling observers.
        values[key] = value
    }
}
