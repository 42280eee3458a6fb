/*
 * Tests the settings screen of a signed-in account: logout, the subscription and device list,
 * deleting a device, the auto-renew switch and the copy buttons. Most tests first give the account
 * a subscription, then wait until the app has set its provisioned flag. Some then change the
 * account through the api helper to set up the case the screen must handle.
 */
package org.amnezia.awg.activity

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import org.amnezia.awg.AppTest
import org.amnezia.awg.crypto.KeyPair
import org.amnezia.awg.util.VlctySecureStorage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.vlcty.vpn.R

class AccountTest : AppTest() {
    private val clipboard get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun subscribedLogin() {
        // The subscription is granted before login.
        server.giveSubscription("user@example.org", "monthly", "2027-01-16T00:00:00Z", true)
        login()
        // Waits until the app has set this flag in its preferences.
        until { prefs.getBoolean("account_peer_v3_provisioned", false) }
    }

    /**
     * Registers a second device with a fresh key under another installation id. It then takes the
     * id at index 1 of the device list, so it relies on the app's own device being listed first.
     */
    private fun otherDevice(): String = api(
        "POST", "provision",
        JSONObject().put("installation_id", "other-phone").put("public_key", KeyPair().publicKey.toBase64()),
    ).let { api("GET", "devices").getJSONArray("devices").getJSONObject(1).getString("id") }

    private fun deleteButton(): Button? {
        val list = view(R.id.settings_devices_list) as LinearLayout
        // The first Button child of the list, or null when the list has none.
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<Button>().firstOrNull()
    }

    @Test
    fun logoutEndsTheSessionOnServerAndDevice() {
        subscribedLogin()
        val token = token()
        click(R.id.nav_settings)
        click(R.id.logout_button)
        until { text(R.id.auth_message) == "Вы вышли из аккаунта." }
        // Logout must clear both the stored token and the installation id.
        assertNull(VlctySecureStorage(context).getString("account_session_token_v1"))
        assertNull(prefs.getString("installation_id_v3", null))
        // The old token is planted back and sent to the server. The server must refuse it, which
        // shows the session ended there as well.
        prefs.edit().putString("account_session_token_v1", VlctySecureStorage(context).encrypt(token)).commit()
        assertTrue(runCatching { api("GET", "auth/me") }.isFailure)
    }

    @Test
    fun settingsShowSubscriptionAndDevicesAndDeleteOne() {
        subscribedLogin()
        otherDevice()
        click(R.id.nav_settings)
        until { text(R.id.settings_subscription) == "Активна · Месяц · до 16.01.2027" }
        assertEquals(prefs.getString("installation_id_v3", null), text(R.id.settings_device_id))
        until { text(R.id.settings_devices_state) == "Устройства: 2 из 3" }

        // Only one delete button exists for two devices. After that device is deleted, none
        // remain.
        deleteButton()!!.performClick()
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { text(R.id.settings_devices_state) == "Устройства: 1 из 3" }
        assertEquals("Устройство удалено", toast())
        assertNull(deleteButton())
    }

    @Test
    fun deletingADeviceTheServerNoLongerHasIsRefused() {
        subscribedLogin()
        val id = otherDevice()
        click(R.id.nav_settings)
        until { deleteButton() != null }
        // The device is removed behind the app's back, so the app's own delete call fails and must
        // show the failure toast.
        api("DELETE", "devices/$id")
        deleteButton()!!.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { toast() == "Не удалось удалить устройство" }
    }

    @Test
    fun autoRenewIsSentAndRevertedWhenItFails() {
        subscribedLogin()
        click(R.id.nav_settings)
        val switch = view(R.id.settings_auto_renew) as Switch
        until { shown(R.id.settings_auto_renew) && switch.isChecked }

        switch.performClick()
        // The switch is disabled while the request runs and is enabled again once it answers.
        assertFalse(switch.isEnabled)
        until { switch.isEnabled }
        // The server now holds auto-renew as off.
        assertFalse(api("GET", "auth/me").getJSONObject("subscription").getBoolean("auto_renew"))

        // With the server stopped, the second click turns the switch on and the failed request
        // turns it back off, with an error toast.
        server.stop()
        switch.performClick()
        until { switch.isEnabled }
        assertFalse(switch.isChecked)
        assertEquals("Не удалось изменить автопродление", toast())
    }

    @Test
    fun copiesDeviceIdAndSupportInfo() {
        subscribedLogin()
        click(R.id.nav_settings)
        click(R.id.copy_device_id_button)
        // The copied text must be exactly the stored installation id.
        assertEquals(prefs.getString("installation_id_v3", null), clipboard.primaryClip!!.getItemAt(0).text)
        click(R.id.copy_support_info_button)
        val info = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(info, info.contains("Email: user@example.org") && info.contains("Сессия: Есть"))
    }

    @Test
    fun unknownDeviceIdIsNotCopied() {
        login()
        click(R.id.nav_settings)
        click(R.id.copy_device_id_button)
        // Logged in without a subscription, the device id is unknown, and the clipboard must stay
        // empty.
        assertNull(clipboard.primaryClip)
    }
}
