/*
 * Tests the sign-in screens: requesting a code, checking the email and the code before any
 * request, and the messages for wrong, expired and correct codes.
 */
package org.amnezia.awg.activity

import org.amnezia.awg.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import ru.vlcty.vpn.R

class AuthTest : AppTest() {
    private fun requestCode(email: String) {
        type(R.id.email_input, email)
        click(R.id.request_code_button)
    }

    @Test
    fun requestCodeShowsCodeScreenAndSavesEmail() {
        launch()
        // The padded, mixed-case email must be shown and saved trimmed and in lower case.
        requestCode(" User@Example.org ")
        until { text(R.id.auth_subtitle) == "Код отправлен на user@example.org" }
        assertEquals("user@example.org", prefs.getString("account_email_v1", null))

        // A second request right away is refused with the wait message.
        requestCode("user@example.org")
        until { text(R.id.auth_message) == "Подождите немного перед повторной отправкой кода." }
    }

    @Test
    fun malformedEmailIsRefusedWithoutRequest() {
        launch()
        requestCode("user@example")
        settle()
        assertEquals("Введите корректный email.", text(R.id.auth_message))
        // The server issued no code, so the check ran before any request was sent.
        assertNull(server.lastCode("user@example"))
    }

    @Test
    fun verifyCodeChecksItsForm() {
        launch()
        requestCode("user@example.org")
        until { shown(R.id.verify_code_button) }
        // A letter in the code is refused locally, and the VPN screen stays hidden.
        type(R.id.code_input, "12a456")
        click(R.id.verify_code_button)
        assertEquals("Введите 6-значный код.", text(R.id.auth_message))
        assertFalse(shown(R.id.vpn_container))
    }

    @Test
    fun wrongAndExpiredCodesAreExplained() {
        launch()
        requestCode("user@example.org")
        until { shown(R.id.verify_code_button) }
        val code = server.lastCode("user@example.org")
        // Picks a code that is certain to differ from the issued one.
        type(R.id.code_input, if (code == "000000") "111111" else "000000")
        click(R.id.verify_code_button)
        until { text(R.id.auth_message) == "Неверный код." }

        // After codes expire, even the issued code must fail.
        server.expireCodes()
        type(R.id.code_input, code)
        click(R.id.verify_code_button)
        until { text(R.id.auth_message) == "Код истёк. Запросите новый." }
    }

    @Test
    fun rightCodeSignsIn() {
        login()
        assertEquals("●   Не подключено", text(R.id.status_badge))
        assertFalse(shown(R.id.auth_container))
    }
}
