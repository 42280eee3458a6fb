/*
 * Exercises the data binding layer directly. It covers the mapper that turns a layout id and root
 * tag into a binding class, the naming field's input filter and ObservableKeyedArrayList's
 * handling of foreign objects. It also covers the tunnel editor binding's dirty tracking and its
 * two-way writes into InterfaceProxy. Bindings are inflated with no component and settled by
 * running pending bindings, then idling the main looper, because the fields' write-backs are
 * posted rather than applied at once.
 */
package org.amnezia.awg.databinding

import android.os.Looper
import android.view.LayoutInflater
import androidx.databinding.ObservableList
import org.amnezia.awg.DataBinderMapperImpl
import org.amnezia.awg.model.ApplicationData
import org.amnezia.awg.viewmodel.ConfigProxy
import org.amnezia.awg.viewmodel.InterfaceProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.vlcty.vpn.R

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    /**
     * The app theme is set before any inflation so the layouts can resolve their theme attributes.
     */
    private val context = RuntimeEnvironment.getApplication().also { it.setTheme(R.style.AppTheme) }
    private val inflater = LayoutInflater.from(context)
    private val mapper = DataBinderMapperImpl()

    @Test
    fun mapperBuildsEachBindingAndRejectsAWrongTag() {
        // Every data-binding layout paired with the implementation class the mapper must return
        // for it.
        val layouts = mapOf(
            R.layout.app_list_dialog_fragment to AppListDialogFragmentBindingImpl::class,
            R.layout.app_list_item to AppListItemBindingImpl::class,
            R.layout.config_naming_dialog_fragment to ConfigNamingDialogFragmentBindingImpl::class,
            R.layout.tunnel_detail_fragment to TunnelDetailFragmentBindingImpl::class,
            R.layout.tunnel_detail_peer to TunnelDetailPeerBindingImpl::class,
            R.layout.tunnel_editor_fragment to TunnelEditorFragmentBindingImpl::class,
            R.layout.tunnel_editor_peer to TunnelEditorPeerBindingImpl::class,
            R.layout.tunnel_list_fragment to TunnelListFragmentBindingImpl::class,
            R.layout.tunnel_list_item to TunnelListItemBindingImpl::class,
            R.layout.tv_activity to TvActivityBindingImpl::class,
            R.layout.tv_file_list_item to TvFileListItemBindingImpl::class,
            R.layout.tv_tunnel_list_item to TvTunnelListItemBindingImpl::class,
        )
        for ((layout, type) in layouts) {
            // The mapper reads the root view's tag to choose the class; running the bindings with
            // no variables set must not throw.
            val binding = mapper.getDataBinder(null, inflater.inflate(layout, null), layout)
            assertEquals(type, binding::class)
            binding.executePendingBindings()
        }
        // A tag naming a _1 variant the mapper does not know must raise IllegalArgumentException,
        // while a layout without data binding gives null.
        val root = inflater.inflate(R.layout.tunnel_list_item, null).apply { tag = "layout/tunnel_list_item_1" }
        assertThrows(IllegalArgumentException::class.java) { mapper.getDataBinder(null, root, R.layout.tunnel_list_item) }
        assertNull(mapper.getDataBinder(null, inflater.inflate(R.layout.main_activity, null), R.layout.main_activity))
        // Tag lookup goes both ways: the _0 tag maps back to the layout id and an unknown tag to
        // 0; BR id 38 maps to the name privateKey.
        assertEquals(R.layout.tunnel_list_item, mapper.getLayoutId("layout/tunnel_list_item_0"))
        assertEquals(0, mapper.getLayoutId("layout/tunnel_list_item_1"))
        assertEquals("privateKey", mapper.convertBrIdToString(38))
    }

    @Test
    fun configNamingFiltersTheName() {
        val binding = inflateBinding<ConfigNamingDialogFragmentBinding>(inflater, R.layout.config_naming_dialog_fragment, null)
        binding.executePendingBindings()
        // The filter drops the space, slash and exclamation mark, so "my tunnel/1!" becomes
        // "mytunnel1".
        binding.tunnelNameText.setText("my tunnel/1!")
        assertEquals("mytunnel1", binding.tunnelNameText.text.toString())
        // Clearing the filters and rebinding must put the filter back, so "a b" still becomes
        // "ab".
        binding.tunnelNameText.filters = arrayOf()
        binding.invalidateAll()
        shadowOf(Looper.getMainLooper()).idle()
        binding.tunnelNameText.setText("a b")
        assertEquals("ab", binding.tunnelNameText.text.toString())
    }

    @Test
    fun keyedListRefusesOtherItems() {
        val app = ApplicationData("Browser", "org.example.browser", false)
        val list = ObservableKeyedArrayList<ApplicationData>().apply { add(app) }
        var changes = 0
        list.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<ApplicationData>>() {
            override fun onChanged(sender: ObservableList<ApplicationData>) { changes++ }
            override fun onItemRangeChanged(sender: ObservableList<ApplicationData>, start: Int, count: Int) { changes++ }
            override fun onItemRangeInserted(sender: ObservableList<ApplicationData>, start: Int, count: Int) { changes++ }
            override fun onItemRangeMoved(sender: ObservableList<ApplicationData>, from: Int, to: Int, count: Int) { changes++ }
            override fun onItemRangeRemoved(sender: ObservableList<ApplicationData>, start: Int, count: Int) { changes++ }
        })
        // A String equal to the app's package name must act as a foreign object: no match, index
        // -1, no removal and no change callback.
        val other: Any = "org.example.browser"
        assertFalse(list.contains(other))
        assertEquals(-1, list.indexOf(other))
        assertEquals(-1, list.lastIndexOf(other))
        assertFalse(list.remove(other))
        assertEquals(0, changes)
        // Removing the real item fires exactly one callback, which the counter records.
        assertTrue(list.remove(app as Any))
        assertEquals(1, changes)
    }

    /** Binds, then lets the fields' own write-backs settle. */
    private fun TunnelEditorFragmentBinding.bind() {
        executePendingBindings()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Inflates the editor, sets both variables and binds, so every editor test starts from a
     * settled view named home.
     */
    private fun editor(config: ConfigProxy) =
        inflateBinding<TunnelEditorFragmentBinding>(inflater, R.layout.tunnel_editor_fragment, null).apply {
            setConfig(config)
            setName("home")
            bind()
        }

    @Test
    fun editorRebindsOnlyWhatChanged() {
        val config = ConfigProxy().apply { `interface`.mtu = "1280" }
        val binding = editor(config)
        assertEquals("1280", binding.mtuText.text.toString())

        // The MTU changes without a notification, so setName alone must refresh only the name and
        // leave the MTU text at 1280.
        config.`interface`.mtu = "1400"
        binding.setName("work")
        binding.bind()
        assertEquals("work", binding.interfaceNameText.text.toString())
        assertEquals("1280", binding.mtuText.text.toString())

        // Setting the config again, even the same instance, rebinds the config fields and shows
        // 1400.
        binding.setConfig(config)
        binding.bind()
        assertEquals("1400", binding.mtuText.text.toString())

        config.`interface`.mtu = "1500"
        config.`interface`.dnsServers = "1.1.1.1"
        // The assertions expect a notification for field id 11 to refresh the DNS text only; the
        // MTU text keeps 1400 although the value is now 1500.
        config.`interface`.notifyPropertyChanged(11)
        binding.bind()
        assertEquals("1.1.1.1", binding.dnsServersText.text.toString())
        assertEquals("1400", binding.mtuText.text.toString())
    }

    @Test
    fun eachEditorFieldWritesItsOwnProperty() {
        val config = ConfigProxy()
        val binding = editor(config)
        // Pairs each editor text view with the InterfaceProxy property its two-way binding must
        // write.
        val fields = with(binding) {
            mapOf(
                addressesLabelText to InterfaceProxy::addresses, dnsServersText to InterfaceProxy::dnsServers,
                listenPortText to InterfaceProxy::listenPort, mtuText to InterfaceProxy::mtu,
                privateKeyText to InterfaceProxy::privateKey,
                junkPacketCountText to InterfaceProxy::junkPacketCount,
                junkPacketMinSizeText to InterfaceProxy::junkPacketMinSize,
                junkPacketMaxSizeText to InterfaceProxy::junkPacketMaxSize,
                initPacketJunkSizeText to InterfaceProxy::initPacketJunkSize,
                responsePacketJunkSizeText to InterfaceProxy::responsePacketJunkSize,
                cookieReplyPacketJunkSizeText to InterfaceProxy::cookieReplyPacketJunkSize,
                transportPacketJunkSizeText to InterfaceProxy::transportPacketJunkSize,
                initPacketMagicHeaderText to InterfaceProxy::initPacketMagicHeader,
                responsePacketMagicHeaderText to InterfaceProxy::responsePacketMagicHeader,
                underloadPacketMagicHeaderText to InterfaceProxy::underloadPacketMagicHeader,
                transportPacketMagicHeaderText to InterfaceProxy::transportPacketMagicHeader,
                specialJunkI1Text to InterfaceProxy::specialJunkI1, specialJunkI2Text to InterfaceProxy::specialJunkI2,
                specialJunkI3Text to InterfaceProxy::specialJunkI3, specialJunkI4Text to InterfaceProxy::specialJunkI4,
                specialJunkI5Text to InterfaceProxy::specialJunkI5,
                headerProtectionKeyText to InterfaceProxy::headerProtectionKey,
                contentPaddingAdditionText to InterfaceProxy::contentPaddingAddition,
                rekeyAfterTimeText to InterfaceProxy::rekeyAfterTime, rekeyTimeoutText to InterfaceProxy::rekeyTimeout,
                rejectAfterTimeText to InterfaceProxy::rejectAfterTime,
                keepaliveTimeoutText to InterfaceProxy::keepaliveTimeout,
                maxHandshakeAttemptsText to InterfaceProxy::maxHandshakeAttempts,
                randomTrailersText to InterfaceProxy::randomTrailers, disableCookiesText to InterfaceProxy::disableCookies,
            )
        }
        // Each view gets its own text, v0, v1 and so on, so a field wired to the wrong property
        // fails with that property's name as message.
        fields.entries.forEachIndexed { i, (view, property) ->
            view.setText("v$i")
            assertEquals(property.name, "v$i", property.get(config.`interface`))
        }
        // The name field writes into the binding's mName variable instead of the config.
        binding.interfaceNameText.setText("office")
        assertEquals("office", binding.mName)
    }

    @Test
    fun applicationsLabelFollowsBothLists() {
        val config = ConfigProxy()
        val binding = editor(config)
        // Two excluded apps give the plural excluded label.
        config.`interface`.excludedApplications.addAll(listOf("org.example.a", "org.example.b"))
        binding.bind()
        assertEquals("2 приложения исключено", binding.setExcludedApplications.text.toString())
        // One included app switches the label to the included count, although two apps stay
        // excluded.
        config.`interface`.includedApplications.add("org.example.c")
        binding.bind()
        assertEquals("1 приложение включено", binding.setExcludedApplications.text.toString())
    }
}
