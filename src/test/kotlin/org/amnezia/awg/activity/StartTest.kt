/*
 * Tests what MainActivity shows at start. Without a session, it shows the login screen with the
 * saved email. A stored session is checked with the server, and unpaid accounts are sent to
 * tariffs. A plain-text token is encrypted at start, and the television layout is checked too.
 */
package org.amnezia.awg.activity

import android.content.Context
import android.view.View
import org.amnezia.awg.AppTest
import org.amnezia.awg.util.VlctySecureStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.vlcty.vpn.R

class StartTest : AppTest() {
    @Test
    fun withoutSessionShowsLoginWithSavedEmail() {
        // Planted directly in the preferences before the first launch.
        prefs.edit().putString("account_email_v1", "saved@example.org").commit()
        launch()
        assertTrue(shown(R.id.auth_container))
        assertEquals("saved@example.org", text(R.id.email_input))
        assertEquals("ПОЛУЧИТЬ КОД", text(R.id.request_code_button))
        assertEquals(View.GONE, view(R.id.vpn_container).visibility)
    }

    @Test
    fun storedSessionIsCheckedAtStart() {
        login()
        server.giveSubscription("user@example.org", "1m", "2027-01-16T00:00:00Z", true)
        restart()
        until { shown(R.id.bottom_nav) }

        server.stop()
        // A fresh server no longer knows the session, so the next start must report that it ended
        // and show login.
        server = stub.AccountApiServer.start()
        restart()
        until { text(R.id.auth_message) == "Сессия закончилась. Войдите снова." }
    }

    @Test
    fun unpaidSessionIsSentToTariffsAtStart() {
        login()
        restart()
        // Without a subscription, the restart ends on the message asking the user to pick a
        // tariff.
        until { text(R.id.auth_message) == "Выберите тариф, чтобы включить VPN." }
    }

    @Test
    fun plainStoredTokenIsEncryptedAndStillWorks() {
        login()
        server.giveSubscription("user@example.org", "1m", "2027-01-16T00:00:00Z", true)
        val token = VlctySecureStorage(context).getString("account_session_token_v1")
        // Stores the decrypted token as plain text, without the v1: prefix.
        prefs.edit().putString("account_session_token_v1", token).commit()
        restart()
        // After the restart, the value carries the prefix again, still decrypts to the same token,
        // and the session still works.
        assertTrue(prefs.getString("account_session_token_v1", "")!!.startsWith("v1:"))
        assertEquals(token, VlctySecureStorage(context).getString("account_session_token_v1"))
        until { shown(R.id.bottom_nav) }
    }

    @Test
    @Config(qualifiers = "television")
    fun televisionHidesNavigationAndWidensLogo() {
        login()
        assertEquals(View.GONE, view(R.id.bottom_nav).visibility)
        assertEquals(View.GONE, view(R.id.action_label).visibility)
        val density = context.resources.displayMetrics.density
        // The logo must be 560 dp wide, converted to pixels with the screen density.
        assertEquals((560 * density).toInt(), view(R.id.vlcty_logo).layoutParams.width)
    }
}
