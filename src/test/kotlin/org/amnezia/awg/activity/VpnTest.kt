/*
 * Covers the VPN flow on the main screen from start to finish. Login provisions a device and
 * writes the VLCTY tunnel, and the power button brings it up and down. Account changes on the
 * server act on the tunnel and the stored identity: an ended plan, a deleted device, the device
 * limit, a lost session and logout. Helpers read the tunnel back from the tunnel manager and the
 * identity from the preferences. Most tests start with subscribedLogin, because later steps wait
 * on the tunnel it creates. The @Before hook makes the VPN permission count as granted unless a
 * test overrides it.
 */
package org.amnezia.awg.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.runBlocking
import org.amnezia.awg.AppTest
import org.amnezia.awg.Application
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyPair
import org.amnezia.awg.util.VlctySecureStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import ru.vlcty.vpn.R
import java.io.File

class VpnTest : AppTest() {
    /**
     * Config file the app writes for the tunnel; read to check the private key, and checked to be
     * gone after logout.
     */
    private val configFile get() = File(context.filesDir, "VLCTY.conf")

    /**
     * Blocks on the tunnel manager and gives null until a tunnel named VLCTY exists, which several
     * tests poll on.
     */
    private fun tunnel() = runBlocking { Application.getTunnelManager().getTunnels().firstOrNull { it.name == "VLCTY" } }
    private fun installationId() = prefs.getString("installation_id_v3", null)
    private fun publicKey() = prefs.getString("client_public_key_v3", null)

    /**
     * Gives the account an active 1-month plan before logging in, then waits for the tunnel, so
     * callers can press the power button at once.
     */
    private fun subscribedLogin(email: String = "user@example.org") {
        server.giveSubscription(email, "1m", "2027-01-16T00:00:00Z", true)
        login(email)
        until { tunnel() != null }
    }

    private fun press() {
        click(R.id.power_button)
    }

    /**
     * Drops the stored session token and pending codes, restarts and logs in as email. The wait
     * ends only once a peer user id is stored and the re-provision flag reads false; a missing
     * flag counts as still pending through the default true.
     */
    private fun reLogin(email: String) {
        prefs.edit().remove("account_session_token_v1").commit()
        server.expireCodes()
        restart()
        subscribedLogin(email)
        until { prefs.getString("account_peer_v3_user_id", null) != null && !prefs.getBoolean("account_peer_v3_reprovision_after_login", true) }
    }

    /** The user has allowed the app's VPN. */
    @Before
    fun grantVpn() = ShadowVpnService.setPrepareResult(null)

    @Test
    fun powerButtonBringsTheProvisionedTunnelUpAndDown() {
        subscribedLogin()
        val config = configFile.inputStream().use { Config.parse(it) }
        // The public key saved in preferences must match the one derived from the PrivateKey line
        // of the written config.
        assertEquals(publicKey(), KeyPair(Key.fromBase64(config.`interface`["PrivateKey"])).publicKey.toBase64())
        assertEquals(installationId(), api("GET", "devices").getJSONArray("devices").getJSONObject(0).getString("installation_id"))
        // The stored private key must carry the "v1:" prefix, not be bare base64.
        assertTrue(prefs.getString("client_private_key_v3", "")!!.startsWith("v1:"))

        press()
        until { text(R.id.status_badge) == "●   Защищено" }
        assertEquals(Tunnel.State.UP, Application.getBackend().getState(tunnel()!!))
        assertEquals("ОТКЛЮЧИТЬ", text(R.id.action_label))

        press()
        until { text(R.id.status_badge) == "●   Не подключено" }
        assertEquals(Tunnel.State.DOWN, Application.getBackend().getState(tunnel()!!))
    }

    @Test
    fun reopenedAppShowsTheRunningTunnel() {
        subscribedLogin()
        press()
        until { text(R.id.status_badge) == "●   Защищено" }
        restart()
        until { text(R.id.status_badge) == "●   Защищено" }
        assertEquals("ОТКЛЮЧИТЬ", text(R.id.action_label))
        assertEquals(Tunnel.State.UP, tunnel()!!.state)
    }

    @Test
    fun tunnelUpWaitsForTheVpnPermission() {
        subscribedLogin()
        // Making prepare return an intent forces the press to ask for permission, and the badge
        // must not change until the result comes back.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        press()
        settle()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.net.vpn.PREPARE", request.intent.action)
        assertEquals("●   Не подключено", text(R.id.status_badge))

        // Cleared before RESULT_OK is delivered, so any prepare check made while the result is
        // handled sees permission granted.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        until { text(R.id.status_badge) == "●   Защищено" }
    }

    @Test
    fun unpaidAccountStopsTheRunningTunnel() {
        subscribedLogin()
        press()
        until { tunnel()!!.state == Tunnel.State.UP }
        server.endSubscription("user@example.org")
        // Pausing and resuming is the only trigger the test gives for the app to notice the ended
        // plan; the tunnel must then go down.
        controller.pause().resume()
        until { tunnel()!!.state == Tunnel.State.DOWN }
        assertEquals("●   Не подключено", text(R.id.status_badge))

        press()
        until { toast() == "Подписка закончилась. Продлите её в разделе «Тарифы»." }
        assertEquals(Tunnel.State.DOWN, tunnel()!!.state)
    }

    @Test
    fun sameUserKeepsIdentityAnotherUserGetsANewOne() {
        subscribedLogin("a@example.org")
        val id = installationId()
        val key = publicKey()
        // Same email: the installation id and public key survive, and the server still lists a
        // single device.
        reLogin("a@example.org")
        assertEquals(id, installationId())
        assertEquals(key, publicKey())
        assertEquals(1, api("GET", "devices").getJSONArray("devices").length())

        // Another email must get a fresh installation id and key pair.
        reLogin("b@example.org")
        assertNotEquals(id, installationId())
        assertNotEquals(key, publicKey())
    }

    @Test
    fun deviceMissingOnServerIsProvisionedAgain() {
        subscribedLogin()
        val id = installationId()
        val device = api("GET", "devices").getJSONArray("devices").getJSONObject(0).getString("id")
        // With the device deleted on the server, the next resume must register it again under the
        // same installation id.
        api("DELETE", "devices/$device")
        controller.pause().resume()
        until { api("GET", "devices").getJSONArray("devices").length() == 1 }
        assertEquals(id, api("GET", "devices").getJSONArray("devices").getJSONObject(0).getString("installation_id"))
    }

    @Test
    fun deviceLimitOffersTheDevicesInSettings() {
        // A limit of 0 devices makes the first provisioning hit the limit, so a dialog appears and
        // no tunnel is created.
        server.setMaxDevices("user@example.org", 0)
        server.giveSubscription("user@example.org", "1m", "2027-01-16T00:00:00Z", true)
        login()
        until { shadowOf(dialog()).title == "Достигнут лимит устройств" }
        assertNull(tunnel())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { shown(R.id.settings_container) }
    }

    @Test
    fun expiredSessionIsClearedOnRefresh() {
        subscribedLogin()
        server.stop()
        // Replaces the server with a newly started AccountApiServer; the test then expects the
        // stored session to be rejected and its token removed from secure storage.
        server = stub.AccountApiServer.start()
        controller.pause().resume()
        until { text(R.id.auth_message) == "Сессия закончилась. Войдите снова." }
        assertNull(VlctySecureStorage(context).getString("account_session_token_v1"))
    }

    @Test
    fun logoutDisconnectsAndRemovesTheTunnel() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is reported as validated Wi-Fi before login and before the tunnel
        // comes up.
        val validated = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        subscribedLogin()
        press()
        until { tunnel()?.state == Tunnel.State.UP }
        val up = tunnel()!!
        click(R.id.nav_settings)
        click(R.id.logout_button)
        until { text(R.id.auth_message) == "Вы вышли из аккаунта." }
        // Logout must bring the tunnel down, delete it, remove its config file and clear the
        // provisioned flag. That flag defaults to true here, so a missing flag also fails the
        // check.
        assertEquals(Tunnel.State.DOWN, Application.getBackend().getState(up))
        assertNull(tunnel())
        assertFalse(configFile.exists())
        assertFalse(prefs.getBoolean("account_peer_v3_provisioned", true))
    }
}
