/*
 * Turns a dialog's subject and message fields into a support ticket request. It checks both inputs
 * and the session token, builds a JSON body with device diagnostics, disables the support button,
 * and then calls the activity's sendSupportTicket in a coroutine with the body and token.
 */
package org.amnezia.awg.activity

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SupportTicketSubmitListener(
    private val subjectInput: EditText,
    private val messageInput: EditText,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        val subject = subjectInput.text.toString().trim()
        val message = messageInput.text.toString().trim()
        // Both fields are trimmed first, so whitespace-only input counts as blank and stops here
        // with a toast.
        if (subject.isBlank() || message.isBlank()) {
            Toast.makeText(activity, "Заполни тему и описание", Toast.LENGTH_SHORT).show()
            return
        }
        val token = activity.sessionToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(activity, "Сессия закончилась. Войди снова.", Toast.LENGTH_LONG).show()
            return
        }
        val installationId = activity.getSharedPreferences("vlcty_internal", Context.MODE_PRIVATE)
            .getString("installation_id_v3", null)
        // If the package lookup throws or versionName is null, a dash is used and the submit goes
        // ahead.
        val appVersion = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "—"
        } catch (_: Throwable) {
            "—"
        }
        val diagnostics = JSONObject()
            .put("platform", "android")
            .put("app_version", appVersion)
            .put("os_version", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            .put("vpn_state", if (activity.powerButton.connected) "connected" else "disconnected")
            .put("api_reachable", true)
        val body = JSONObject()
            .put("category", "general")
            .put("subject", subject)
            .put("message", message)
            .put("diagnostics", diagnostics)
        // installation_id is only added when a non-blank value is stored.
        if (!installationId.isNullOrBlank()) {
            body.put("installation_id", installationId)
        }
        // The button is disabled before the send is launched; nothing in this listener turns it
        // back on.
        activity.openSupportButton.isEnabled = false
        activity.lifecycleScope.launch {
            activity.sendSupportTicket(body, token)
        }
    }
}
