/*
 * Hosts the tunnel list, tunnel editor and app selection fragments in a TvMainActivity and drives
 * them through their views. Before each test a tunnel named home is created through the tunnel
 * manager. host commits the fragment at once and then idles, so its asynchronous loads have landed
 * before any view is read. The list tests toggle that tunnel with and without VPN permission. The
 * editor tests check two-way binding, key derivation, adding peers, private key masking and the
 * return from app selection.
 */
package org.amnezia.awg.fragment

import android.app.AlertDialog
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.amnezia.awg.Application
import org.amnezia.awg.activity.TvMainActivity
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.crypto.KeyPair
import org.amnezia.awg.databinding.TunnelEditorFragmentBinding
import org.amnezia.awg.databinding.TunnelListItemBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService
import ru.vlcty.vpn.R

@RunWith(RobolectricTestRunner::class)
class FragmentTest {
    /**
     * Private key written into the tunnel, kept so the editor's derived public key can be
     * compared.
     */
    private val keys = KeyPair()
    private lateinit var tunnel: org.amnezia.awg.model.ObservableTunnel

    @Before
    fun createTunnel() {
        // Minimal config: one address, the private key, and a peer with a random public key and an
        // endpoint.
        val text = "[Interface]\nAddress = 10.8.0.2/32\nPrivateKey = ${keys.privateKey.toBase64()}\n" +
            "[Peer]\nPublicKey = ${KeyPair().publicKey.toBase64()}\nEndpoint = vpn.example:51820\n"
        tunnel = runBlocking { Application.getTunnelManager().create("home", Config.parse(text.byteInputStream())) }
    }

    /**
     * Advances the main looper 50 ms twenty times with a 10 ms real sleep between, about one
     * looper second in all. The sleeps give background work real time to post back.
     */
    private fun idle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    private fun <T : Fragment> host(fragment: T): T {
        val activity = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun row(fragment: TunnelListFragment): TunnelListItemBinding {
        val list = (fragment.view as ViewGroup).getChildAt(0) as RecyclerView
        // The RecyclerView creates no rows until it is measured and laid out; a 1000 by 1000 box
        // must hold the first row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return list.getChildAt(0).getTag(R.id.dataBinding) as TunnelListItemBinding
    }

    @Test
    fun tunnelListSwitchesTheTunnel() {
        // Permission counts as granted, so the switch must bring the tunnel up and the row must
        // show the connected text.
        ShadowVpnService.setPrepareResult(null)
        val row = row(host(TunnelListFragment()))
        assertEquals("home", row.tunnelName.text.toString())
        assertFalse(row.tunnelSwitch.isChecked)
        row.tunnelSwitch.performClick()
        idle()
        assertEquals(Tunnel.State.UP, tunnel.state)
        assertEquals("Подключено", row.tunnelStatus.text.toString())
    }

    @Test
    fun failedToggleShowsTheErrorAndFlipsBack() {
        // The prepare result is not cleared here. The toggle is expected to fail with the
        // permission error in a snackbar, with the switch back at off.
        val fragment = host(TunnelListFragment())
        val row = row(fragment)
        row.tunnelSwitch.performClick()
        idle()
        assertEquals(Tunnel.State.DOWN, tunnel.state)
        assertFalse(row.tunnelSwitch.isChecked)
        val snackbar = fragment.requireActivity().window.decorView
            .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Не удалось включить туннель: VPN permission not granted", snackbar.text.toString())
    }

    @Test
    fun editorBindsTheConfigBothWays() {
        val fragment = host(TunnelEditorFragment().apply { arguments = bundleOf("tunnel_name" to "home") })
        val binding = fragment.requireView().getTag(R.id.dataBinding) as TunnelEditorFragmentBinding
        assertEquals("home", binding.interfaceNameText.text.toString())
        assertEquals("10.8.0.2/32", binding.addressesLabelText.text.toString())
        assertEquals(keys.publicKey.toBase64(), binding.publicKeyText.text.toString())
        // With no included or excluded apps, the label reads as all apps.
        assertEquals("Все приложения", binding.setExcludedApplications.text.toString())
        assertEquals(1, binding.peersLayout.childCount)

        binding.addressesLabelText.setText("10.9.0.2/32")
        assertEquals("10.9.0.2/32", binding.mConfig.`interface`.addresses)
        val other = KeyPair()
        // A new private key recomputes the public key after idling; an undecodable one blanks it.
        binding.privateKeyText.setText(other.privateKey.toBase64())
        idle()
        assertEquals(other.publicKey.toBase64(), binding.publicKeyText.text.toString())
        binding.privateKeyText.setText("broken")
        idle()
        assertEquals("", binding.publicKeyText.text.toString())

        // Adding a peer must grow both the peer views and the config's peer list.
        binding.addPeerButton.performClick()
        idle()
        assertEquals(2, binding.peersLayout.childCount)
        assertEquals(2, binding.mConfig.peers.size)
    }

    @Test
    fun editorRevealsThePrivateKeyWhileFocused() {
        val fragment = host(TunnelEditorFragment().apply { arguments = bundleOf("tunnel_name" to "home") })
        val key = (fragment.requireView().getTag(R.id.dataBinding) as TunnelEditorFragmentBinding).privateKeyText
        assertTrue(key.transformationMethod is PasswordTransformationMethod)
        // Clicking the key field removes the mask, and losing focus puts it back.
        key.performClick()
        assertNull(key.transformationMethod)
        key.onFocusChangeListener.onFocusChange(key, false)
        assertTrue(key.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun appSelectionGoesBackToTheEditor() {
        // Installs one app that requests INTERNET; the dialog is then expected to list it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            requestedPermissions = arrayOf(android.Manifest.permission.INTERNET)
        })
        val fragment = host(TunnelEditorFragment().apply { arguments = bundleOf("tunnel_name" to "home") })
        val binding = fragment.requireView().getTag(R.id.dataBinding) as TunnelEditorFragmentBinding
        binding.setExcludedApplications.performClick()
        idle()
        val dialog = fragment.childFragmentManager.fragments.single() as AppListDialogFragment
        // The dialog opens on tab 0. Switching to tab 1 before confirming makes the selection
        // count as included.
        assertEquals(0, dialog.tabs!!.selectedTabPosition)
        val browser = dialog.appData.single { it.packageName == "org.example.browser" }
        assertFalse(browser.isSelected)
        browser.isSelected = true
        dialog.tabs!!.selectTab(dialog.tabs!!.getTabAt(1))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The editor gets the package back as included, with the singular included label shown and
        // visible.
        assertEquals(listOf("org.example.browser"), binding.mConfig.`interface`.includedApplications)
        assertEquals("1 приложение включено", binding.setExcludedApplications.text.toString())
        assertEquals(View.VISIBLE, binding.setExcludedApplications.visibility)
    }
}
