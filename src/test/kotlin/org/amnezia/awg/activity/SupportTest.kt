/*
 * Tests the support screen: creating a ticket through its dialog, opening it, replying and going
 * back, and refusing empty fields. newTicket fills the first two EditText children of the dialog's
 * view with the subject and the message, then confirms.
 */
package org.amnezia.awg.activity

import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import org.amnezia.awg.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.vlcty.vpn.R

class SupportTest : AppTest() {
    private fun list(id: Int) = view(id) as LinearLayout

    private fun newTicket(subject: String, message: String) {
        click(R.id.support_new_ticket_button)
        // The form's first child must be the subject field and its second the message field; any
        // other order breaks this helper.
        val form = shadowOf(dialog()).view as ViewGroup
        (form.getChildAt(0) as EditText).setText(subject)
        (form.getChildAt(1) as EditText).setText(message)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun newTicketIsListedOpenedAndAnswered() {
        login()
        click(R.id.nav_support)
        until { text(R.id.support_state) == "Обращений пока нет" }
        newTicket("Не подключается", "VPN не включается")
        until { list(R.id.support_tickets_list).childCount == 1 }
        // The new ticket appears in the list, and a confirmation toast shows.
        assertTrue(toast()!!.startsWith("Обращение отправлено"))

        list(R.id.support_tickets_list).getChildAt(0).performClick()
        until { shown(R.id.support_ticket_detail) }
        assertEquals("Не подключается", text(R.id.support_ticket_subject))
        // The opened ticket holds one message, the one it was created with.
        assertEquals(1, list(R.id.support_messages_list).childCount)

        type(R.id.support_reply_input, "Жду ответа")
        click(R.id.support_reply_button)
        until { list(R.id.support_messages_list).childCount == 2 }
        // After sending, the input is cleared and the button is enabled again.
        assertEquals("", text(R.id.support_reply_input))
        assertTrue(view(R.id.support_reply_button).isEnabled)

        click(R.id.support_back_button)
        assertFalse(shown(R.id.support_ticket_detail))
        // Back hides the detail and shows the list again, still with one ticket.
        until { shown(R.id.support_tickets_list) && list(R.id.support_tickets_list).childCount == 1 }
    }

    @Test
    fun emptyFieldsAreRefused() {
        login()
        click(R.id.nav_support)
        // A blank message is refused with a toast.
        newTicket("Тема", "  ")
        settle()
        assertEquals("Заполни тему и описание", toast())
        // Checked directly on the server: no ticket was created.
        assertEquals(0, api("GET", "support/tickets").getJSONArray("tickets").length())

        newTicket("Тема", "Текст")
        until { list(R.id.support_tickets_list).childCount == 1 }
        list(R.id.support_tickets_list).getChildAt(0).performClick()
        until { shown(R.id.support_ticket_detail) }
        // Replying with an empty input shows a prompt in the screen's message line instead of
        // sending.
        click(R.id.support_reply_button)
        assertEquals("Напиши сообщение", text(R.id.support_action_message))
    }
}
