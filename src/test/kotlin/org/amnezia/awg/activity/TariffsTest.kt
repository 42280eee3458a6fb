/*
 * Drives the tariffs screen through the app's UI against the account server that AppTest supplies.
 * One test gives the account a 3-month plan, picks another plan and follows the pay button to an
 * outside VIEW intent. The other checks the no-plan label and a pay attempt after the session has
 * been ended.
 */
package org.amnezia.awg.activity

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import org.amnezia.awg.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.vlcty.vpn.R

class TariffsTest : AppTest() {
    @Test
    fun showsPlanSelectsAndOpensPayment() {
        server.giveSubscription("user@example.org", "3m", "2027-01-16T00:00:00Z", true)
        login()
        click(R.id.nav_mode)
        assertTrue(shown(R.id.tariffs_container))
        // The plan code "3m" and the ISO end date are shown as a month count and a day.month.year
        // date.
        until { text(R.id.tariffs_current_subscription) == "Текущая подписка: 3 месяца · до 16.01.2027" }

        click(R.id.tariff_6m)
        until { text(R.id.tariffs_action_message) == "Выбран тариф: 6m" }
        assertTrue(view(R.id.tariff_6m).background is GradientDrawable)

        click(R.id.tariffs_pay_button)
        until { text(R.id.tariffs_action_message) == "Открываем оплату..." }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://api.service.example/pay/"))
        assertTrue(view(R.id.tariffs_pay_button).isEnabled)
    }

    @Test
    fun unpaidAccountHasNoPlanAndEndedSessionCannotPay() {
        login()
        click(R.id.nav_mode)
        until { text(R.id.tariffs_current_subscription) == "Текущая подписка: нет активной подписки" }
        // The session is ended through the API, not the UI, so the tariffs screen is still open
        // when pay is pressed.
        api("POST", "auth/logout", JSONObject())
        click(R.id.tariffs_pay_button)
        until { text(R.id.tariffs_action_message) == "Сессия закончилась. Войдите снова." }
    }
}
