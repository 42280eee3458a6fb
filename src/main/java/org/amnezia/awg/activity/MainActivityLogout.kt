/*
 * Runs the account actions that call the service API from the main activity: logging out, opening
 * a support ticket and replying to one. Each action posts JSON with the session token and shows
 * the result as a toast or a message line. Each one also re-enables its own button in a finally
 * block, so the button comes back after success and after every failure. ApiException failures are
 * logged and reported apart from other errors, and for support requests a 401 or 403 status gets a
 * session-expired message.
 */
package org.amnezia.awg.activity

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import org.amnezia.awg.activity.MainActivity.ApiException
import org.json.JSONObject

internal suspend fun MainActivity.logoutFromAccount(token: String) {
    try {
        // The installation id is sent only when it is stored and not blank; otherwise the logout
        // body is an empty JSON object.
        val install = getSharedPreferences("vlcty_internal", Context.MODE_PRIVATE).getString("installation_id_v3", null)
        val body = JSONObject()
        if (!install.isNullOrBlank()) {
            body.put("installation_id", install)
        }
        // The VPN is disconnected before the server call, so it is already down even if the logout
        // request then fails.
        disconnectVpnForLogout()
        postJson("https://api.service-host.example/vpn-api/auth/logout", body, token)
        // A failed local cleanup must not abort the logout itself
        try {
            removeLocalAccountDevice()
        } catch (error: Throwable) {
            Log.w("TUNNEL-CLIENT", "Local tunnel cleanup error", error)
        }
        // Local identity and session are cleared only after the logout request returned; if
        // postJson throws, these steps are skipped and a toast is shown instead.
        clearLocalVpnIdentity()
        clearSession()
        pendingTunnel = null
        pendingState = false
        showAuthScreen("Вы вышли из аккаунта.")
    } catch (error: ApiException) {
        Log.e("TUNNEL-CLIENT", "Logout API error", error)
        Toast.makeText(
            this,
            "Не удалось выйти. Проверьте интернет и попробуйте ещё раз.",
            Toast.LENGTH_LONG,
        ).show()
    } catch (error: Throwable) {
        Log.e("TUNNEL-CLIENT", "Logout error", error)
        Toast.makeText(this, "Не удалось выйти. Попробуйте ещё раз.", Toast.LENGTH_LONG).show()
    } finally {
        logoutButton.setEnabled(true)
    }
}

internal suspend fun MainActivity.sendSupportTicket(ticket: JSONObject, token: String) {
    try {
        val response = postJson("https://api.service-host.example/vpn-api/support/tickets", ticket, token)
        val ticketId = response.optString("ticket_id", "")
        Toast.makeText(
            this,
            if (ticketId.isBlank()) "Обращение отправлено"
            else "Обращение отправлено · $ticketId",
            Toast.LENGTH_LONG,
        ).show()
        // The ticket list is reloaded only while the support panel is visible, so the new ticket
        // shows up without a manual refresh.
        if (supportContainer.visibility == View.VISIBLE) {
            loadSupportTickets()
        }
    } catch (error: ApiException) {
        Log.e("TUNNEL-CLIENT", "Support ticket API error", error)
        Toast.makeText(
            this,
            if (error.status == 401 || error.status == 403) {
                "Сессия закончилась. Войди снова."
            } else {
                "Не удалось отправить обращение"
            },
            Toast.LENGTH_LONG,
        ).show()
    } catch (error: Throwable) {
        Log.e("TUNNEL-CLIENT", "Support ticket error", error)
        Toast.makeText(this, "Не удалось отправить обращение. Проверь интернет.", Toast.LENGTH_LONG).show()
    } finally {
        openSupportButton.setEnabled(true)
    }
}

/**
 * Posts a reply to the open ticket and, once it is sent, clears the draft and reloads the ticket.
 * The reply button is enabled again on every path.
 */
internal suspend fun MainActivity.sendSupportReply(ticketId: String, text: String, token: String) {
    try {
        postJson("https://api.service-host.example/vpn-api/support/tickets/$ticketId/messages", JSONObject().put("message", text), token)
        // The draft is cleared only after the post succeeds, so a failed reply keeps the typed
        // text for another try.
        supportReplyInput.text.clear()
        openSupportTicket(ticketId)
    } catch (error: ApiException) {
        Log.e("TUNNEL-CLIENT", "Support reply API error", error)
        supportActionMessage.text = if (error.status == 401 || error.status == 403) {
            "Сессия закончилась. Войди снова."
        } else {
            "Не удалось отправить сообщение"
        }
    } catch (error: Throwable) {
        Log.e("TUNNEL-CLIENT", "Support reply error", error)
        supportActionMessage.text = "Не удалось отправить сообщение. Проверь интернет."
    } finally {
        supportReplyButton.isEnabled = true
    }
}
