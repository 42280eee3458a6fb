/*
 * Runs one of four MainActivity flows as a suspend call: verifying a login code, deleting a
 * device, listing the account's devices in settings, or opening a support ticket. run picks the
 * flow from kind. The two strings email and code carry different values in each flow, so callers
 * must pass them in the order that flow expects. Each flow calls the activity's network helpers
 * and then writes results straight into the activity's views, so it relies on resuming on the main
 * thread. Errors are caught inside each flow and shown as text or toasts rather than rethrown.
 */
package org.amnezia.awg.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.vlcty.vpn.R

// Shared coroutine body for several MainActivity flows; kind selects which one runs.
internal class VerifyEmailCodeJob(
    private val kind: Int,
    private val activity: MainActivity,
    private val email: String,
    private val code: String?,
) {
    /**
     * Any kind other than 0, 1 or 2 runs supportDetail.
     */
    suspend fun run() {
        // kind is fixed at construction, so one instance always runs the same flow; an unknown
        // value such as 3 or -1 falls through to supportDetail.
        when (kind) {
            0 -> verifyEmailCode()
            1 -> deleteDevice()
            2 -> loadSettingsDevices()
            else -> supportDetail()
        }
    }

    private suspend fun verifyEmailCode() {
        try {
            // code is nullable; orEmpty sends an empty string when it is null instead of failing
            // here.
            val session = activity.verifyLoginCode(email, code.orEmpty())
            // The session is saved before the screen changes, so refreshState runs with the new
            // user id and token in place.
            activity.saveSession(email, session.userId, session.sessionToken)
            // The input is cleared only after success, so the typed code stays available for a
            // retry when verification fails.
            activity.codeInput.setText("")
            activity.showVpnScreen()
            activity.refreshState()
        } catch (error: MainActivity.ApiException) {
            // ApiException is caught before Throwable so server-reported failures get the message
            // mapped by friendlyAuthError; the generic catch handles any other failure with a
            // fixed text.
            activity.authMessage.setText(activity.friendlyAuthError(error))
        } catch (error: Throwable) {
            Log.e("EXAMPLE-APP", "Verify code error", error)
            activity.authMessage.setText("Не удалось выполнить вход. Попробуйте ещё раз.")
        } finally {
            // finally clears the busy state on success and on both error paths.
            activity.setAuthBusy(false)
        }
    }

    // Here email carries the device id and code the session token.
    private suspend fun deleteDevice() {
        try {
            // The DELETE runs on the IO dispatcher; the toast and reload after it run back on the
            // caller's dispatcher.
            withContext(Dispatchers.IO) {
                activity.deleteJson(
                    "https://api.vpnservice.example/vpn-api/devices/$email",
                    code.orEmpty()
                )
            }
            Toast.makeText(activity, "Устройство удалено", Toast.LENGTH_SHORT).show()
            // Reloading through the activity rebuilds the settings list so the removed entry
            // disappears.
            activity.loadSettingsDevices()
        } catch (error: MainActivity.ApiException) {
            Log.w("EXAMPLE-APP", "Delete device API error", error)
            val message = when {
                // Only 401 maps to the session-expired text; any other status, such as 404 or 500,
                // gets the generic delete failure text.
                error.status == 401 -> "Сессия закончилась. Войди снова."
                else -> "Не удалось удалить устройство"
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        } catch (error: Throwable) {
            Log.w("EXAMPLE-APP", "Delete device error", error)
            Toast.makeText(activity, "Не удалось удалить устройство", Toast.LENGTH_SHORT).show()
        }
    }

    // Here email carries the session token and code the current installation id.
    private suspend fun loadSettingsDevices() {
        try {
            // email is passed as the token argument, matching the note above.
            val response = activity.getJson("https://api.vpnservice.example/vpn-api/devices", email)
            val devices = response.optJSONArray("devices")
            // active_devices is taken from the server rather than counted from the array, so the
            // header count can differ from the number of rows.
            val activeDevices = response.optInt("active_devices", 0)
            // max_devices is optional: absent or JSON null leaves maxDevices null so the header
            // shows only a count, while a present non-numeric value falls back to 1.
            val maxDevices = if (response.has("max_devices") && !response.isNull("max_devices")) {
                response.optInt("max_devices", 1)
            } else {
                null
            }

            // Old rows are removed before either branch so a reload never duplicates entries.
            activity.settingsDevicesList.removeAllViews()

            // A missing or empty array returns early with a zero count, such as "0 из 5" when
            // max_devices is 5, and builds no rows.
            if (devices == null || devices.length() == 0) {
                activity.settingsDevicesState.visibility = LinearLayout.VISIBLE
                activity.settingsDevicesState.text = if (maxDevices != null) {
                    "Устройства: 0 из $maxDevices"
                } else {
                    "Подключено устройств: 0"
                }
                return
            }

            activity.settingsDevicesState.visibility = LinearLayout.VISIBLE
            activity.settingsDevicesState.text = if (maxDevices != null) {
                "Устройства: $activeDevices из $maxDevices"
            } else {
                "Подключено устройств: $activeDevices"
            }

            for (index in 0 until devices.length()) {
                val device = devices.getJSONObject(index)
                val deviceId = device.optString("id", "")
                val installationId = device.optString("installation_id", "")
                var name = device.optString("device_name", "").trim()
                // A JSON null read with optString can come back as the text null, so that literal
                // in any case is treated as missing.
                if (name.equals("null", ignoreCase = true)) name = ""
                var platform = device.optString("platform", "").trim()
                if (platform.equals("null", ignoreCase = true)) platform = ""
                val enabled = device.optBoolean("enabled", false)
                // A row is current only when code is non-null and equals installation_id; with a
                // null code no row is current, so every device with an id gets a delete button.
                val isCurrentDevice = code != null && installationId == code
                if (name.isBlank()) {
                    // The display name falls back to platform, then to a generic label; with no
                    // name and platform android, the row shows android.
                    name = platform.ifBlank { "Устройство" }
                }

                val text = TextView(activity).apply {
                    text = buildString {
                        append(name)
                        if (isCurrentDevice) append("\nТекущее устройство")
                        append(if (enabled) "\nПодключено" else "\nОтключено")
                    }
                    setTextColor(Color.rgb(17, 17, 17))
                    textSize = 15f
                    setPadding(activity.supportDp(18), activity.supportDp(16), activity.supportDp(18), activity.supportDp(16))
                    background = activity.supportCardBackground(false)
                    elevation = activity.supportDp(2).toFloat()
                }
                activity.settingsDevicesList.addView(
                    text,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { bottomMargin = activity.supportDp(10) }
                )

                // The current device and entries without an id get no delete button, since
                // deleteDeviceFlow is given the id.
                if (!isCurrentDevice && deviceId.isNotBlank()) {
                    val delete = Button(activity).apply {
                        this.text = "УДАЛИТЬ УСТРОЙСТВО"
                        setTextColor(Color.WHITE)
                        background = ContextCompat.getDrawable(activity, R.drawable.tunl_primary_pill_button)
                        backgroundTintList = null
                        textSize = 12f
                        setTextColor(0xFF4F5961.toInt())
                        backgroundTintList = ColorStateList.valueOf(0xFFDCEAF4.toInt())
                        // deviceId and name are captured per iteration, so each button deletes its
                        // own entry.
                        setOnClickListener { activity.deleteDeviceFlow(deviceId, name) }
                    }
                    activity.settingsDevicesList.addView(
                        delete,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            activity.supportDp(48)
                        ).apply { bottomMargin = activity.supportDp(14) }
                    )
                }
            }
        } catch (error: MainActivity.ApiException) {
            Log.w("EXAMPLE-APP", "Settings devices API error", error)
            // Clearing here also removes rows added before an exception thrown partway through the
            // loop.
            activity.settingsDevicesList.removeAllViews()
            activity.settingsDevicesState.visibility = LinearLayout.VISIBLE
            activity.settingsDevicesState.text = if (error.status == 401) {
                "Сессия закончилась"
            } else {
                "Не удалось загрузить устройства"
            }
        } catch (error: Throwable) {
            Log.w("EXAMPLE-APP", "Settings devices error", error)
            activity.settingsDevicesList.removeAllViews()
            activity.settingsDevicesState.visibility = LinearLayout.VISIBLE
            activity.settingsDevicesState.text = "Не удалось загрузить устройства"
        }
    }

    // Here email carries the ticket id and code the session token.
    private suspend fun supportDetail() {
        try {
            // email is the ticket id appended to the path, and code.orEmpty() is the token.
            val response = activity.getJson("https://api.vpnservice.example/vpn-api/support/tickets/" + email, code.orEmpty())
            // A response without a ticket object becomes an exception before any view changes, so
            // the generic error toast shows and the current screen stays as it was.
            val ticket = response.optJSONObject("ticket") ?: throw IllegalStateException("Missing ticket")
            val messages = response.optJSONArray("messages")
            // The ticket id is recorded only once a ticket is present, so a failed open leaves the
            // previous id in place.
            activity.currentSupportTicketId = email
            activity.supportTicketsList.visibility = LinearLayout.GONE
            activity.supportState.visibility = LinearLayout.GONE
            activity.supportTicketDetail.visibility = LinearLayout.VISIBLE

            activity.supportTicketSubject.text = ticket.optString("subject", "Обращение")
            val status = ticket.optString("status", "open")
            // Any status other than closed, including a missing one that defaults to open, is
            // shown as open.
            val statusText = if (status.equals("closed", ignoreCase = true)) "Закрыто" else "Открыто"
            activity.supportTicketStatus.text = "$statusText · ${activity.supportDate(ticket.optString("created_at", ""))}"

            activity.supportMessagesList.removeAllViews()
            if (messages != null) {
                for (index in 0 until messages.length()) {
                    // Entries that are not objects are skipped rather than aborting the whole
                    // list.
                    val message = messages.optJSONObject(index) ?: continue
                    // Only an exact lowercase admin sender counts as support; any other or missing
                    // sender_type is shown as the user's own message.
                    val fromAdmin = message.optString("sender_type", "user") == "admin"
                    val bubble = TextView(activity).apply {
                        text = buildString {
                            append(if (fromAdmin) "Example Support" else "Вы")
                            append("\n")
                            append(message.optString("message", ""))
                            append("\n\n")
                            append(activity.supportDate(message.optString("created_at", "")))
                        }
                        setTextColor(Color.rgb(17, 17, 17))
                        textSize = 14f
                        setPadding(activity.supportDp(16), activity.supportDp(14), activity.supportDp(16), activity.supportDp(14))
                        // fromAdmin is passed to supportCardBackground, so admin and user bubbles
                        // come from the same helper with a different flag.
                        background = activity.supportCardBackground(fromAdmin)
                    }
                    activity.supportMessagesList.addView(
                        bubble,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = activity.supportDp(10)
                        }
                    )
                }
            }

            // A closed ticket disables both the input and the send button and switches the hint.
            val closed = status.equals("closed", ignoreCase = true)
            activity.supportReplyInput.isEnabled = !closed
            activity.supportReplyButton.isEnabled = !closed
            activity.supportReplyInput.hint = if (closed) "Обращение закрыто" else "Написать сообщение..."
            // Any draft left from a previously opened ticket is cleared.
            activity.supportReplyInput.text.clear()
        } catch (error: MainActivity.ApiException) {
            val message = when (error.status) {
                // Both 401 and 403 are treated as an expired session here, unlike deleteDevice,
                // which maps only 401.
                401, 403 -> "Сессия закончилась. Войди снова."
                else -> "Не удалось открыть обращение"
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        } catch (error: Throwable) {
            Log.e("EXAMPLE-APP", "Support detail error", error)
            Toast.makeText(activity, "Не удалось открыть обращение", Toast.LENGTH_LONG).show()
        }
    }
}
