/*
 * Reads and writes tunnel configurations in a sectioned text form. parse reads the stream line by
 * line into one interface map and a list of peer maps, and checks each value with check, which
 * relies on isAddress and isNetwork. toString writes the maps back section by section. The linked
 * maps keep insertion order, so output follows the order of the input lines. Values built directly
 * through the constructor are not checked.
 */
package org.amnezia.awg.config

import java.io.InputStream
import java.net.InetAddress
import org.amnezia.awg.crypto.Key

/**
 * A tunnel configuration in the wg-quick text form: one [Interface] section and any number of
 * [Peer] sections, each a list of "Key = Value" attributes. toString writes the same form back.
 */
class Config(val `interface`: Map<String, String>, val peers: List<Map<String, String>>) {
    /**
     * Each section ends with a blank line. trimEnd drops the last one, and a single newline is
     * then added, so an interface with no peers ends right after its last attribute line.
     */
    override fun toString(): String = buildString {
        section("Interface", `interface`)
        peers.forEach { section("Peer", it) }
    }.trimEnd() + "\n"

    private fun StringBuilder.section(name: String, attributes: Map<String, String>) {
        append('[').append(name).append("]\n")
        attributes.forEach { (key, value) -> append(key).append(" = ").append(value).append('\n') }
        append('\n')
    }

    class ParseException(message: String) : Exception(message)

    companion object {
        private val INTERFACE_KEYS = listOf(
            "Address", "DNS", "ListenPort", "MTU", "PrivateKey", "Jc", "Jmin", "Jmax", "S1", "S2", "S3", "S4",
            "H1", "H2", "H3", "H4", "I1", "I2", "I3", "I4", "I5", "HeaderProtectionKey", "ContentPaddingAddition",
            "RekeyAfterTime", "RekeyTimeout", "RejectAfterTime", "KeepaliveTimeout", "MaxHandshakeAttempts",
            "RandomTrailers", "DisableCookies", "ExcludedApplications", "IncludedApplications",
        )
        private val PEER_KEYS = listOf("PublicKey", "PresharedKey", "AllowedIPs", "Endpoint", "PersistentKeepalive")
        private val NUMBERS = setOf(
            "ListenPort", "MTU", "Jc", "Jmin", "Jmax", "S1", "S2", "S3", "S4", "H1", "H2", "H3", "H4",
            "ContentPaddingAddition", "RekeyAfterTime", "RekeyTimeout", "RejectAfterTime", "KeepaliveTimeout",
            "MaxHandshakeAttempts", "PersistentKeepalive",
        )
        private val KEYS = setOf("PrivateKey", "PublicKey", "PresharedKey")
        private val ADDRESS_CHARS = Regex("[0-9A-Fa-f:.]+")

        /**
         * Throws ParseException for text outside a section, an unknown section or attribute, a value
         * of the wrong form, an attribute given twice, or a missing PrivateKey or peer PublicKey.
         */
        @JvmStatic
        fun parse(stream: InputStream): Config {
            var current: MutableMap<String, String>? = null
            var iface: MutableMap<String, String>? = null
            val peers = mutableListOf<MutableMap<String, String>>()
            // readLines loads the whole stream first. index is zero-based, so messages report
            // index + 1.
            stream.bufferedReader(Charsets.UTF_8).readLines().forEachIndexed { index, raw ->
                val line = raw.substringBefore('#').trim()
                if (line.isEmpty()) return@forEachIndexed
                when {
                    line.equals("[Interface]", ignoreCase = true) -> {
                        // Only one [Interface] is allowed. Every [Peer] starts a new map, so any
                        // number of peers can be given.
                        if (iface != null) throw ParseException("Line ${index + 1}: a second [Interface]")
                        // The same new map is stored in both current and iface, so the identity
                        // test below can tell interface lines from peer lines.
                        current = linkedMapOf<String, String>().also { iface = it }
                    }
                    line.equals("[Peer]", ignoreCase = true) -> current = linkedMapOf<String, String>().also { peers.add(it) }
                    line.startsWith("[") -> throw ParseException("Line ${index + 1}: unknown section $line")
                    else -> {
                        // current is still null until a section header has been read.
                        val section = current ?: throw ParseException("Line ${index + 1}: attribute outside a section")
                        // The line is split at its first '=', so base64 padding stays in the
                        // value: "PublicKey = abc=" gives the key "PublicKey" and the value
                        // "abc=". A line with no '=' gives the empty key, which is rejected as
                        // unknown.
                        val key = line.substringBefore('=', "").trim()
                        val value = line.substringAfter('=', "").trim()
                        val known = if (section === iface) INTERFACE_KEYS else PEER_KEYS
                        // Names match case-insensitively but are stored under the canonical
                        // spelling, so "mtu" is saved as "MTU".
                        val name = known.firstOrNull { it.equals(key, ignoreCase = true) }
                            ?: throw ParseException("Line ${index + 1}: unknown attribute '$key'")
                        // Duplicates are checked by canonical name, so "MTU" and "mtu" in one
                        // section count as the same attribute.
                        if (name in section) throw ParseException("Line ${index + 1}: $name given twice")
                        check(name, value)?.let { throw ParseException("Line ${index + 1}: $name $it") }
                        section[name] = value
                    }
                }
            }
            // These checks run after all lines are read, so a PublicKey may appear anywhere inside
            // its [Peer].
            val parsed = iface ?: throw ParseException("Missing [Interface]")
            if ("PrivateKey" !in parsed) throw ParseException("Missing PrivateKey")
            if (peers.any { "PublicKey" !in it }) throw ParseException("A [Peer] lacks PublicKey")
            return Config(parsed, peers)
        }

        /** Returns why the value is malformed, or null. */
        private fun check(name: String, value: String): String? = when {
            // An empty value fails every attribute, including those with no other check.
            value.isEmpty() -> "is empty"
            name in KEYS -> try {
                Key.fromBase64(value)
                null
            } catch (e: Exception) {
                "is not a key: ${e.message}"
            }
            // Values from 0 to 4294967295 are accepted for every numeric attribute. "-1" and
            // "4294967296" fail, and "MTU = 0" passes.
            name in NUMBERS -> if (value.toLongOrNull()?.takeIf { it in 0..0xFFFFFFFFL } == null) "is not a number" else null
            // Each comma-separated item is trimmed and checked, and the first bad item is named in
            // the message.
            name == "Address" || name == "AllowedIPs" -> value.split(',').map { it.trim() }
                .firstOrNull { !isNetwork(it) }?.let { "has a bad address '$it'" }
            name == "DNS" -> value.split(',').map { it.trim() }.firstOrNull { !isAddress(it) }?.let { "has a bad address '$it'" }
            name == "Endpoint" -> {
                // The port is taken after the last colon, so "[::1]:51820" gives port 51820 and
                // host "[::1]". A port of 0 or a blank host fails.
                val port = value.substringAfterLast(':', "").toIntOrNull()
                if (port == null || port !in 1..65535 || value.substringBeforeLast(':').isBlank()) "is not host:port" else null
            }
            else -> null
        }

        /**
         * The text may contain only hex digits, colons and dots. It must contain a colon or have
         * exactly four dot-separated parts, and InetAddress must accept it. "10.0.1" fails the
         * part count.
         */
        private fun isAddress(text: String): Boolean =
            text.matches(ADDRESS_CHARS) && (text.contains(':') || text.split('.').size == 4) &&
                runCatching { InetAddress.getByName(text) }.isSuccess

        private fun isNetwork(text: String): Boolean {
            val address = text.substringBefore('/')
            if (!isAddress(address)) return false
            if ('/' !in text) return true
            val prefix = text.substringAfter('/').toIntOrNull() ?: return false
            return prefix in 0..(if (address.contains(':')) 128 else 32)
        }
    }
}
