/*
 * Runs one account-related request, chosen by an integer kind, and writes the result straight into
 * views held by MainActivity. execute dispatches on kind to one of five suspend routines: sending
 * a login code, loading account data for settings, listing support tickets, loading the current
 * plan for the tariffs screen, or creating a payment. Each routine calls the activity's getJson or
 * postJson with emailOrToken and maps JSON fields to display strings. On failure it shows a
 * message, telling 401 and 403 API errors apart from the rest. Since every routine sets view
 * properties, the calling coroutine has to run on the Android main thread.
 */
package org.amnezia.awg.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale
import org.json.JSONObject

/**
 * kind selects the routine. emailOrToken is used as an email only for RequestCode; every other
 * kind passes it unchanged to getJson or postJson.
 */
internal class AccountRequestTask(
    private val activity: MainActivity,
    private val emailOrToken: String,
    private val kind: Int
) {
    suspend fun execute() {
        // Only the four companion constants have their own branch; any other value, including a
        // negative one, starts a payment.
        when (kind) {
            RequestCode -> requestEmailCode()
            LoadSettingsAccount -> loadSettingsAccount()
            LoadSupportTickets -> loadSupportTickets()
            LoadTariffsAccount -> loadTariffsAccount()
            else -> payForTariff()
        }
    }

    private suspend fun requestEmailCode() {
        try {
            // If this call throws, the email is not saved and the code screen is not shown,
            // because both steps come after it in the same try.
            activity.requestLoginCode(emailOrToken)

            // The email is stored only after the code request returns. apply writes asynchronously
            // and does not block this coroutine.
            activity.getSharedPreferences("vlcty_internal", Context.MODE_PRIVATE)
                .edit()
                .putString("account_email_v1", emailOrToken)
                .apply()

            activity.showCodeScreen(emailOrToken)
        } catch (e: MainActivity.ApiException) {
            activity.authMessage.text = activity.friendlyAuthError(e)
        } catch (throwable: Throwable) {
            Log.e("AppTunnel", "Request code error", throwable)
            activity.authMessage.text = "Не удалось отправить код. Попробуйте ещё раз."
        } finally {
            // Runs on success and on every failure, so the auth form is always released once the
            // attempt ends.
            activity.setAuthBusy(false)
        }
    }

    private suspend fun loadSettingsAccount() {
        val accountLoadErrorMessage = "Данные временно недоступны"

        try {
            val accountUrl = "https://api.vpn-backend.example/vpn-api/auth/me"
            val accountResult = activity.getJson(accountUrl, emailOrToken)

            // A blank or missing email leaves the previous text in place instead of clearing it.
            val emailValue = accountResult.optString("email", "")
            if (emailValue.isNotBlank()) {
                activity.settingsEmail.text = emailValue
            }

            val role = accountResult.optString("role", "user")
            val billingExempt = accountResult.optBoolean("billing_exempt", false)

            // Owner accounts and billing-exempt accounts return early: any subscription object is
            // ignored and the auto-renew switch is hidden.
            if (role == "owner" || billingExempt) {
                activity.settingsSubscription.text = "Активна · Без ограничений"
                activity.settingsAutoRenew.visibility = View.GONE
                return
            }

            val subscription = accountResult.optJSONObject("subscription")

            if (subscription == null) {
                activity.settingsSubscription.text = "Нет активной подписки"
                activity.settingsAutoRenew.visibility = View.GONE
                return
            }

            // A missing auto_renew field counts as true.
            val autoRenew = subscription.optBoolean("auto_renew", true)
            // The flag is true only for the duration of the programmatic isChecked assignment and
            // is reset right after it. The two lines must wrap that assignment in this order.
            activity.settingsAutoRenewInternalChange = true
            activity.settingsAutoRenew.isChecked = autoRenew
            activity.settingsAutoRenewInternalChange = false
            activity.settingsAutoRenew.isEnabled = true
            activity.settingsAutoRenew.visibility = View.VISIBLE

            val plan = subscription.optString("plan", "")
            // Matching uses Locale.ROOT lowercase, so "Monthly" and "MONTHLY" both map to the
            // month label. An unknown plan is shown raw, and a blank one as a dash.
            val planRu = when (plan.lowercase(Locale.ROOT)) {
                "test_monthly", "month", "monthly" -> "Месяц"
                "annual", "yearly", "year" -> "Год"
                "trial" -> "Пробный период"
                else -> plan.ifBlank { "—" }
            }

            val status = subscription.optString("status", "")
            // Both spellings of cancelled map to one label. Any other status is shown raw, or as a
            // dash if blank.
            val statusRu = when (status.lowercase(Locale.ROOT)) {
                "active" -> "Активна"
                "expired" -> "Истекла"
                "canceled", "cancelled" -> "Отменена"
                else -> status.ifBlank { "—" }
            }

            val expiresAt = subscription.optString("expires_at", "")
            // yyyy-MM-dd -> dd.MM.yyyy, otherwise the raw value
            val expiresRu = try {
                // Only the first ten characters are kept, so a timestamp such as
                // YYYY-MM-DDThh:mm:ss becomes YYYY-MM-DD, and the three parts are then reversed to
                // DD.MM.YYYY. Any text with exactly three dash-separated parts is reversed the
                // same way, whether or not it is a date.
                val date = expiresAt.take(10)
                val parts = date.split("-")
                if (parts.size == 3) {
                    "${parts[2]}.${parts[1]}.${parts[0]}"
                } else {
                    // A blank expires_at splits into one empty part and stays empty, so no expiry
                    // suffix is added below.
                    expiresAt
                }
            } catch (ignored: Throwable) {
                expiresAt
            }

            activity.settingsSubscription.text = buildString {
                append(statusRu)
                append(" · ")
                append(planRu)

                if (expiresRu.isNotBlank()) {
                    append(" · до ")
                    append(expiresRu)
                }
            }
        } catch (e: MainActivity.ApiException) {
            android.util.Log.w("AppTunnel", "Settings account API error", e)

            // 401 and 403 both show the session-ended text. Every other API status shows the
            // generic unavailable message.
            activity.settingsSubscription.text = if (e.status == 401 || e.status == 403) {
                "Сессия закончилась"
            } else {
                accountLoadErrorMessage
            }
        } catch (throwable: Throwable) {
            android.util.Log.w("AppTunnel", "Settings account error", throwable)
            activity.settingsSubscription.text = accountLoadErrorMessage
        }
    }

    private suspend fun loadSupportTickets() {
        val errorMessage = "Не удалось загрузить обращения"

        try {
            val url = "https://api.vpn-backend.example/vpn-api/support/tickets"
            val result = activity.getJson(url, emailOrToken)
            val tickets = result.optJSONArray("tickets")

            // Old cards are cleared before the empty check, so an empty response leaves no stale
            // tickets on screen.
            activity.supportTicketsList.removeAllViews()

            if (tickets == null || tickets.length() == 0) {
                activity.supportState.visibility = View.VISIBLE
                activity.supportState.text = "Обращений пока нет"
                return
            }

            activity.supportState.visibility = View.GONE

            for (index in 0 until tickets.length()) {
                // Entries that are not objects, or that have a blank id, are skipped silently
                // because the click handler needs the id.
                val ticket = tickets.optJSONObject(index) ?: continue
                val id = ticket.optString("id", "")

                if (id.isBlank()) {
                    continue
                }

                val subject = ticket.optString("subject", "Обращение")
                val status = ticket.optString("status", "open")
                val updatedAt = ticket.optString("updated_at", "")
                // The latest message is trimmed, its newlines become spaces, and it is cut to at
                // most 100 characters so the card stays short.
                val latest = ticket.optString("latest_message", "")
                    .trim()
                    .replace("\n", " ")
                    .let { if (it.length > 100) it.take(100) else it }

                // Only "closed", in any letter case, counts as closed. Any other or missing status
                // is shown as open.
                val statusText = if (status.lowercase(Locale.ROOT) == "closed") {
                    "Закрыто"
                } else {
                    "Открыто"
                }

                val date = activity.supportDate(updatedAt)

                val card = TextView(activity)
                card.text = buildString {
                    append(subject)
                    append("\n")
                    append(statusText)
                    append(" · ")
                    append(date)

                    if (latest.isNotBlank()) {
                        append("\n\n")
                        append(latest)
                    }
                }

                card.setTextColor(Color.rgb(17, 17, 17))
                card.textSize = 15f
                card.setPadding(
                    activity.supportDp(18),
                    activity.supportDp(16),
                    activity.supportDp(18),
                    activity.supportDp(16)
                )
                card.background = activity.supportCardBackground(false)
                card.elevation = activity.supportDp(2).toFloat()
                card.isClickable = true
                card.isFocusable = true
                // Each card gets its own listener bound to that ticket's id.
                card.setOnClickListener(TicketClickListener(activity, id))

                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.bottomMargin = activity.supportDp(10)

                activity.supportTicketsList.addView(card, params)
            }
        } catch (e: MainActivity.ApiException) {
            // Clearing here also removes any cards added before a failure partway through the
            // loop.
            activity.supportTicketsList.removeAllViews()
            activity.supportState.visibility = View.VISIBLE

            activity.supportState.text = if (e.status == 401 || e.status == 403) {
                "Сессия закончилась"
            } else {
                errorMessage
            }
        } catch (throwable: Throwable) {
            Log.e("AppTunnel", "Support list error", throwable)
            activity.supportTicketsList.removeAllViews()
            activity.supportState.visibility = View.VISIBLE
            activity.supportState.text = errorMessage
        }
    }

    private suspend fun loadTariffsAccount() {
        val prefix = "Текущая подписка: "
        val errorText = "${prefix}не удалось обновить"

        try {
            val accountUrl = "https://api.vpn-backend.example/vpn-api/auth/me"
            val accountResult = activity.getJson(accountUrl, emailOrToken)

            // Same owner and billing-exempt rule as the settings screen, but this screen has no
            // auto-renew switch to hide.
            val role = accountResult.optString("role", "user")
            val billingExempt = accountResult.optBoolean("billing_exempt", false)

            if (role == "owner" || billingExempt) {
                activity.tariffsCurrentSubscription.text =
                    prefix + "Без ограничений"
                return
            }

            val subscription = accountResult.optJSONObject("subscription")

            if (subscription == null) {
                activity.tariffsCurrentSubscription.text =
                    prefix + "нет активной подписки"
                return
            }

            val plan = subscription.optString("plan", "")
            // This mapping also accepts the short codes 1m, 3m, 6m and 12m and shows durations in
            // months. It differs from the labels used on the settings screen.
            val planRu = when (plan.lowercase(Locale.ROOT)) {
                "1m", "month", "monthly", "test_monthly" -> "1 месяц"
                "3m" -> "3 месяца"
                "6m" -> "6 месяцев"
                "12m", "annual", "yearly", "year" -> "12 месяцев"
                else -> plan.ifBlank { "—" }
            }

            val expiresAt = subscription.optString("expires_at", "")
            // yyyy-MM-dd -> dd.MM.yyyy, otherwise the raw value
            val expiresRu = try {
                val date = expiresAt.take(10)
                val parts = date.split("-")
                if (parts.size == 3) {
                    "${parts[2]}.${parts[1]}.${parts[0]}"
                } else {
                    expiresAt
                }
            } catch (ignored: Throwable) {
                expiresAt
            }

            activity.tariffsCurrentSubscription.text = buildString {
                append(prefix)
                append(planRu)

                if (expiresRu.isNotBlank()) {
                    append(" · до ")
                    append(expiresRu)
                }
            }
        } catch (e: MainActivity.ApiException) {
            android.util.Log.w("AppTunnel", "Tariffs account API error", e)

            activity.tariffsCurrentSubscription.text =
                if (e.status == 401 || e.status == 403) {
                    prefix + "сессия закончилась"
                } else {
                    errorText
                }
        } catch (throwable: Throwable) {
            android.util.Log.w("AppTunnel", "Tariffs account load failed", throwable)
            activity.tariffsCurrentSubscription.text = errorText
        }
    }

    private suspend fun payForTariff() {
        try {
            val body = JSONObject()
            // The request body carries only the plan the activity currently has selected.
            body.put("plan", activity.selectedTariffPlan)

            val url = "https://api.vpn-backend.example/vpn-api/payments/create"
            val result = activity.postJson(url, body, emailOrToken)

            val confirmationUrl = result.optString("confirmation_url", "")

            // A blank confirmation_url is turned into an exception so it reaches the general catch
            // below and shows the could-not-open-payment message.
            if (confirmationUrl.isBlank()) {
                throw IllegalStateException(
                    "Missing confirmation_url"
                )
            }

            // The status text is set before startActivity. If no app can handle the link, the
            // exception replaces this text with the failure message.
            activity.tariffsActionMessage.text =
                "Открываем оплату..."

            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(confirmationUrl)
            )

            activity.startActivity(intent)
        } catch (e: MainActivity.ApiException) {
            android.util.Log.w("AppTunnel", "Payment API error", e)

            activity.tariffsActionMessage.text = if (e.status == 401 || e.status == 403) {
                "Сессия закончилась. Войдите снова."
            } else {
                "Не удалось создать платёж"
            }
        } catch (throwable: Throwable) {
            android.util.Log.w("AppTunnel", "Payment start failed", throwable)
            activity.tariffsActionMessage.text =
                "Не удалось открыть оплату"
        } finally {
            // The pay button is re-enabled on every outcome, including when the browser opens.
            activity.tariffsPayButton.isEnabled = true
        }
    }

    /**
     * Kind codes for execute. Payment has no constant and is reached by any other value.
     */
    companion object {
        const val RequestCode = 0
        const val LoadSettingsAccount = 1
        const val LoadSupportTickets = 2
        const val LoadTariffsAccount = 3
    }
}
