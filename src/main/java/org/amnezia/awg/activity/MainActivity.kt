/*
 * Runs the app's single screen: email-code sign-in, the account-bound VPN tunnel, tariffs,
 * settings with a device list, and support tickets, switching between them by showing one
 * container and hiding the rest. onCreate binds views and listeners, then checks a stored session
 * against the auth endpoint and the account's entitlement before it shows the home screen. Turning
 * the VPN on goes through getVlctyTunnel, which holds a mutex while it reuses or reprovisions the
 * peer. It keeps an installation id and a key pair, posts the public key, builds an
 * [Interface]/[Peer] config from the reply and creates the tunnel. Network helpers run on the IO
 * dispatcher and turn non-2xx replies into ApiException, which callers report through showError or
 * the auth screen.
 */
package org.amnezia.awg.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import java.io.ByteArrayInputStream
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

import javax.net.ssl.HttpsURLConnection

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.amnezia.awg.Application
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.crypto.KeyPair
import org.amnezia.awg.model.ObservableTunnel
import org.amnezia.awg.util.ErrorMessages
import org.amnezia.awg.util.VlctySecureStorage
import org.amnezia.awg.widget.VlctyPowerButtonView
import org.json.JSONArray
import org.json.JSONObject

import ru.vlcty.vpn.R

class MainActivity : BaseActivity() {
    /**
     * Holds the provisioning reply as requestProvision parses it. The Jc through H4 values are
     * read as integers. All other fields are strings copied verbatim into the config text by
     * buildConfig, so the server's formatting, such as units or booleans, reaches the config
     * parser unchanged.
     */
    private data class ProvisionResponse(
        val address: String,
        val dns: List<String>,
        val serverPublicKey: String,
        val presharedKey: String,
        val headerProtectionKey: String,
        val endpoint: String,
        val allowedIps: List<String>,
        val persistentKeepalive: String,
        val jc: Int,
        val jmin: Int,
        val jmax: Int,
        val s1: Int,
        val s2: Int,
        val s3: Int,
        val s4: Int,
        val h1: Int,
        val h2: Int,
        val h3: Int,
        val h4: Int,
        val contentPaddingAddition: String,
        val rekeyAfterTime: String,
        val rekeyTimeout: String,
        val rejectAfterTime: String,
        val keepaliveTimeout: String,
        val maxHandshakeAttempts: String,
        val randomTrailers: String,
        val disableCookies: String
    )

    /**
     * Thrown when no session token is stored, or when provisioning gets HTTP 401. onCreate's
     * startup check clears the stored session only for this type; other errors keep the session.
     */
    class SessionExpiredException : Exception("Session expired")

    /**
     * Authenticated GET returning the parsed JSON body. It uses a 10 s connect timeout and a 20 s
     * read timeout. The connection is disconnected in finally, so it is released even when
     * parseJsonResponse throws ApiException for a non-2xx status.
     */
    @Throws(Exception::class)
    suspend fun getJson(urlText: String, bearerToken: String): JSONObject = withContext(Dispatchers.IO) {
        val connection = URL(urlText).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $bearerToken")
            parseJsonResponse(connection)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * DELETE counterpart of getJson, with the same headers, timeouts and error mapping. It returns
     * the parsed JSONObject, typed as Any?.
     */
    @Throws(Exception::class)
    suspend fun deleteJson(urlText: String, bearerToken: String): Any? = withContext(Dispatchers.IO) {
        val connection = URL(urlText).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "DELETE"
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $bearerToken")
            parseJsonResponse(connection)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Carries the HTTP status and the server's detail text, or the "HTTP <status>" fallback from
     * parseJsonResponse. friendlyAuthError and requestProvision branch on both fields.
     */
    class ApiException(
        val detail: String,
        val status: Int,
    ) : Exception("HTTP $status: $detail")

    /**
     * A distinct type, so it can be caught separately from ApiException.
     */
    class DeviceLimitException(
        message: String,
    ) : Exception(message)

    /**
     * Holds the user_id and session_token that verifyLoginCode reads from the verify-code reply.
     */
    data class AuthResult(
        val userId: String,
        val sessionToken: String,
    ) {
        override fun toString(): String = "AuthResult(userId=$userId, sessionToken=$sessionToken)"
    }

    lateinit var authContainer: View
    lateinit var vpnContainer: View
    lateinit var settingsContainer: View
    lateinit var supportContainer: View
    lateinit var tariffsContainer: View
    lateinit var supportState: TextView
    lateinit var supportTicketsList: LinearLayout
    lateinit var supportTicketDetail: View
    private lateinit var supportNewTicketButton: Button
    private lateinit var supportBackButton: Button
    lateinit var supportTicketSubject: TextView
    lateinit var supportTicketStatus: TextView
    lateinit var supportMessagesList: LinearLayout
    lateinit var supportReplyInput: EditText
    lateinit var supportReplyButton: Button
    lateinit var supportActionMessage: TextView
    /**
     * Id of the support ticket currently open in the detail view, or null when none is open.
     */
    var currentSupportTicketId: String? = null
    lateinit var bottomNav: View
    private lateinit var bottomNavSlider: View
    private lateinit var navHome: View
    lateinit var navMode: View
    lateinit var navSupport: View
    private lateinit var navSettings: View
    private lateinit var tariff1m: View
    private lateinit var tariff3m: View
    private lateinit var tariff6m: View
    private lateinit var tariff12m: View
    lateinit var tariffsPayButton: Button
    lateinit var tariffsActionMessage: TextView
    lateinit var tariffsCurrentSubscription: TextView
    /**
     * Starts as "1m", matching the card selectTariff treats as already selected. Choosing 1m first
     * is therefore a no-op until another plan has been picked.
     */
    var selectedTariffPlan = "1m"
    lateinit var settingsEmail: TextView
    lateinit var settingsSubscription: TextView
    lateinit var settingsAutoRenew: Switch
    /**
     * While true, the auto-renew switch listener in onCreate returns early, so a checked state set
     * by code does not send an update to the server.
     */
    var settingsAutoRenewInternalChange = false
    lateinit var settingsDeviceId: TextView
    lateinit var settingsDevicesState: TextView
    lateinit var settingsDevicesList: LinearLayout
    private lateinit var copyDeviceIdButton: Button
    private lateinit var copySupportInfoButton: Button
    lateinit var openSupportButton: Button
    lateinit var emailInput: EditText
    lateinit var codeInput: EditText
    private lateinit var requestCodeButton: Button
    private lateinit var verifyCodeButton: Button
    lateinit var logoutButton: Button
    private lateinit var authSubtitle: TextView
    lateinit var authMessage: TextView
    private lateinit var statusBadge: TextView
    lateinit var powerButton: VlctyPowerButtonView
    private lateinit var actionLabel: TextView

    /**
     * Lazy, so the storage is built from this Activity on first use rather than during
     * construction.
     */
    val secureStorage by lazy { VlctySecureStorage(this) }
    /**
     * Serialises getVlctyTunnel. Two overlapping power presses then cannot both delete, provision
     * and create the tunnel, or create two installation ids or key pairs.
     */
    private val provisionMutex = Mutex()

    /**
     * Tunnel waiting for the VPN permission screen. permissionLauncher reads it together with
     * pendingState when the result comes back.
     */
    var pendingTunnel: ObservableTunnel? = null
    var pendingState = false

    /**
     * Consumes pendingTunnel before it checks the result, so a cancelled permission screen drops
     * the request. Only RESULT_OK with a tunnel still pending applies pendingState through
     * setTunnelState.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val tunnel = pendingTunnel
        pendingTunnel = null
        if (result.resultCode == RESULT_OK && tunnel != null) {
            lifecycleScope.launch { setTunnelState(tunnel, pendingState) }
        }
    }

    /**
     * Returns the entitlement answer. If the check throws while this app's tunnel is UP, the
     * request may have failed inside the tunnel, so the tunnel is taken DOWN and the check is
     * retried once over the normal network. A true retry brings the tunnel back UP. A false retry
     * leaves it DOWN and returns false. A failed retry tries to restore UP and then rethrows the
     * retry error. With no tunnel, or a tunnel that is not UP, the first error is rethrown
     * unchanged.
     */
    suspend fun checkVpnEntitlementWithTunnelFallback(existingTunnel: ObservableTunnel?): Boolean {
        return try {
            hasVpnEntitlement()
        } catch (e: Throwable) {
            if (existingTunnel == null || existingTunnel.state != Tunnel.State.UP) {
                throw e
            }

            Log.w("VLCTY-VPN", "Entitlement check failed through active TUNL; retrying over normal network")
            existingTunnel.setStateAsync(Tunnel.State.DOWN)
            try {
                val ok = hasVpnEntitlement()
                if (ok) existingTunnel.setStateAsync(Tunnel.State.UP)
                ok
            } catch (retryError: Throwable) {
                try {
                    existingTunnel.setStateAsync(Tunnel.State.UP)
                } catch (restoreError: Throwable) {
                    Log.e("VLCTY-VPN", "Failed to restore TUNL after entitlement check error", restoreError)
                }
                throw retryError
            }
        }
    }

    /**
     * Removes the installation id, the stored keys and the provisioned-user id, and marks the peer
     * as not provisioned. getVlctyTunnel will then create a new identity on its next run.
     */
    fun clearLocalVpnIdentity() {
        getSharedPreferences("vlcty_internal", MODE_PRIVATE).edit()
            .remove("installation_id_v3")
            .remove("client_private_key_v3")
            .remove("client_public_key_v3")
            .remove("account_peer_v3_user_id")
            .putBoolean("account_peer_v3_provisioned", false)
            .apply()
    }

    /**
     * No-op unless this app's tunnel exists and is UP. After taking it DOWN, it polls the active
     * network every 100 ms, up to 50 times (about 5 s). It returns once the network is validated
     * and is not a VPN transport, so requests that follow do not go out before connectivity is
     * back.
     */
    suspend fun disconnectVpnForLogout() {
        val tunnel = Application.getTunnelManager().getTunnels()
            .firstOrNull { it.name == VPN_TUNNEL_NAME }
            ?: return

        if (tunnel.state != Tunnel.State.UP) return

        tunnel.setStateAsync(Tunnel.State.DOWN)
        updateUi(false)

        // Wait until a validated non-VPN network is active again
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        repeat(50) {
            val active = connectivity.activeNetwork
            val caps = active?.let { connectivity.getNetworkCapabilities(it) }
            val restored = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true &&
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN).not()
            if (restored) return
            delay(100)
        }

        // Reached only when none of the 50 polls saw a validated non-VPN network.
        throw SocketTimeoutException("Underlying network was not restored after VPN disconnect")
    }

    /**
     * Maps auth API errors to Russian user messages, first match wins. Order matters: a 400 whose
     * detail is "Code expired" contains both "expired" and "code" and yields the expired-code
     * message, not the wrong-code one. Any other status or detail shows the server's detail text
     * as is.
     */
    fun friendlyAuthError(error: ApiException): String {
        return when {
            error.status == 429 && error.detail.contains("wait", ignoreCase = true) ->
                "Подождите немного перед повторной отправкой кода."
            error.status == 429 -> "Слишком много попыток. Попробуйте позже."
            error.status == 400 && error.detail.contains("expired", ignoreCase = true) ->
                "Код истёк. Запросите новый."
            error.status == 400 && error.detail.contains("code", ignoreCase = true) ->
                "Неверный код."
            else -> error.detail
        }
    }

    /**
     * Looks up the tunnel by its fixed name without taking the mutex and without provisioning.
     * Used only to supply the fallback tunnel for the entitlement check.
     */
    suspend fun getExistingVlctyTunnel(): ObservableTunnel? {
        return Application.getTunnelManager().getTunnels()
            .firstOrNull { it.name == VPN_TUNNEL_NAME }
    }

    /**
     * Returns a tunnel ready to use, provisioning a new one when needed. The whole body runs under
     * provisionMutex. Throws SessionExpiredException when no user id is stored,
     * DeviceLimitException or ApiException from provisioning, and parse errors from the config.
     */
    suspend fun getVlctyTunnel(): ObservableTunnel? {
        return provisionMutex.withLock {
            val manager = Application.getTunnelManager()
            val existing = manager.getTunnels().firstOrNull { it.name == VPN_TUNNEL_NAME }
            val preferences = getSharedPreferences("vlcty_internal", MODE_PRIVATE)
            val currentUserId = preferences
                .getString(KEY_USER_ID, null)
                ?: throw SessionExpiredException()
            val alreadyProvisioned = preferences.getBoolean(PROVISIONED_KEY, false)
            val provisionedUserId = preferences.getString(PROVISIONED_USER_KEY, null)
            val mustReprovisionAfterLogin = preferences.getBoolean(KEY_REPROVISION_AFTER_LOGIN, true)
            // Set when a tunnel that was UP gets replaced, so the new tunnel is brought UP at the
            // end.
            var restoreExistingTunnelAfterProvision = false

            // The existing tunnel is reused only if it exists, was provisioned for the current
            // user, and no login since then has asked for reprovisioning. saveSession sets that
            // flag to true. Failing any condition falls through to delete and reprovision.
            if (
                existing != null &&
                alreadyProvisioned &&
                provisionedUserId == currentUserId &&
                !mustReprovisionAfterLogin
            ) {
                val installationId = preferences.getString(INSTALLATION_ID_KEY, null)
                // Three-valued check: true means the server lists this installation, false means
                // it does not, and null means it could not tell (no token, no devices array, or an
                // error). With no stored installation id the result is null, so the tunnel is
                // kept.
                val serverHasDevice = if (installationId.isNullOrBlank()) null else serverHasCurrentDevice(installationId)

                // An unknown answer while the tunnel is UP may come from the request failing
                // inside the tunnel. The tunnel is taken down and the question asked again over
                // the normal network.
                if (serverHasDevice == null && existing.state == Tunnel.State.UP && !installationId.isNullOrBlank()) {
                    Log.w("VLCTY-VPN", "Unable to verify server device through active TUNL; retrying over normal network")
                    try {
                        existing.setStateAsync(Tunnel.State.DOWN)
                        when (serverHasCurrentDevice(installationId)) {
                            true -> {
                                existing.setStateAsync(Tunnel.State.UP)
                                Log.i("VLCTY-VPN", "Server device exists; original TUNL tunnel restored")
                                return existing
                            }
                            null -> {
                                existing.setStateAsync(Tunnel.State.UP)
                                Log.w("VLCTY-VPN", "Server verification still unavailable; original TUNL tunnel restored")
                                return existing
                            }
                            // The server lacks this device. The tunnel stays DOWN and is replaced
                            // below, and the flag makes the new tunnel come back UP.
                            false -> {
                                Log.w("VLCTY-VPN", "Server device is missing; automatic reprovision will preserve local identity")
                                restoreExistingTunnelAfterProvision = true
                            }
                        }
                    } catch (verificationError: Throwable) {
                        Log.e("VLCTY-VPN", "Active-tunnel server verification failed", verificationError)
                        if (existing.state != Tunnel.State.UP) {
                            try {
                                existing.setStateAsync(Tunnel.State.UP)
                            } catch (restoreError: Throwable) {
                                Log.e("VLCTY-VPN", "Failed to restore TUNL after verification error", restoreError)
                            }
                        }
                        return existing
                    }
                } else if (serverHasDevice != false) {
                    return existing
                } else {
                    restoreExistingTunnelAfterProvision = existing.state == Tunnel.State.UP
                    Log.w("VLCTY-VPN", "Local TUNL tunnel exists but server device is missing; reprovisioning existing identity")
                }
            }

            // The old tunnel is deleted before a new one with the same name is created.
            if (existing != null) {
                manager.delete(existing)
            }

            // The stored identity belongs to another account, so the installation id and keys are
            // dropped and the new user gets a fresh identity. For the same user they are kept, so
            // reprovisioning reuses the installation id and public key.
            if (alreadyProvisioned && provisionedUserId != currentUserId) {
                preferences.edit()
                    .remove(INSTALLATION_ID_KEY)
                    .remove(CLIENT_PRIVATE_KEY)
                    .remove(CLIENT_PUBLIC_KEY)
                    .remove(PROVISIONED_USER_KEY)
                    .putBoolean(PROVISIONED_KEY, false)
                    .apply()
            }

            // Creates and saves a random UUID the first time, so the same id is sent on every
            // later provision.
            val installationId = preferences.getString(INSTALLATION_ID_KEY, null) ?: UUID.randomUUID().toString().also { value ->
                preferences.edit().putString(INSTALLATION_ID_KEY, value).apply()
            }

            // A new key pair is made unless both halves are stored. A lone private or public key
            // is never combined with a fresh partner. The private key is saved encrypted, the
            // public key in plain preferences.
            val storedClientPrivateKey = secureStorage.getString(CLIENT_PRIVATE_KEY)
            val storedClientPublicKey = preferences.getString(CLIENT_PUBLIC_KEY, null)
            val clientPrivateKey: String
            val clientPublicKey: String
            if (storedClientPrivateKey == null || storedClientPublicKey == null) {
                val keyPair = KeyPair()
                clientPrivateKey = keyPair.privateKey.toBase64()
                clientPublicKey = keyPair.publicKey.toBase64()
                preferences.edit()
                    .putString(CLIENT_PRIVATE_KEY, secureStorage.encrypt(clientPrivateKey))
                    .putString(CLIENT_PUBLIC_KEY, clientPublicKey)
                    .apply()
                Log.i("VLCTY-VPN", "New account-bound VPN key pair created")
            } else {
                clientPrivateKey = storedClientPrivateKey
                clientPublicKey = storedClientPublicKey
            }

            // Posts the installation id and public key, then turns the reply into config text and
            // parses it. A parse failure throws here, before any tunnel is created or any
            // provisioned flag is written.
            val provision = requestProvision(installationId, clientPublicKey)
            val configText = buildConfig(clientPrivateKey, provision)
            val config = Config.parse(ByteArrayInputStream(configText.toByteArray(StandardCharsets.UTF_8)))

            // Reuses a tunnel with the same name if one is still listed; otherwise creates it from
            // the parsed config.
            val tunnel = manager.getTunnels().firstOrNull { it.name == VPN_TUNNEL_NAME }
                ?: manager.create(VPN_TUNNEL_NAME, config)

            // Written only after the tunnel exists, so a failed provision leaves the reprovision
            // flag set and the next call tries again.
            preferences.edit()
                .putBoolean(PROVISIONED_KEY, true)
                .putString(PROVISIONED_USER_KEY, currentUserId)
                .putBoolean(KEY_REPROVISION_AFTER_LOGIN, false)
                .apply()

            Log.i("VLCTY-VPN", "Account-bound VLCTY peer provisioned: ${provision.address}")
            if (restoreExistingTunnelAfterProvision) {
                tunnel.setStateAsync(Tunnel.State.UP)
                Log.i("VLCTY-VPN", "Reprovisioned TUNL tunnel restored to UP")
            }
            tunnel
        }
    }

    /**
     * No-op when no session token is stored. It clears the previous action message and starts
     * VerifyEmailCodeJob with selector 3, the ticket id and the token.
     */
    fun openSupportTicket(ticketId: String) {
        val token = sessionToken() ?: return
        supportActionMessage.text = ""
        lifecycleScope.launch { VerifyEmailCodeJob(3, this@MainActivity, ticketId, token).run() }
    }

    /**
     * Asks before deleting a device from the account.
     */
    fun deleteDeviceFlow(deviceId: String, name: String) {
        // Confirmation dialog. Cancel does nothing, and the delete button passes the device id to
        // DeleteDeviceClickListener.
        AlertDialog.Builder(this)
            .setTitle("Удалить устройство?")
            .setMessage("«$name» потеряет доступ к VPN.")
            .setNegativeButton("ОТМЕНА", null)
            .setPositiveButton("УДАЛИТЬ", DeleteDeviceClickListener(this, deviceId))
            .show()
    }

    /**
     * Reads the body from the input stream for 2xx and from the error stream otherwise. A missing
     * stream gives an empty body.
     */
    fun parseJsonResponse(connection: HttpsURLConnection): JSONObject {
        val statusCode = connection.responseCode
        val stream = if (statusCode in 200..299) connection.getInputStream() else connection.getErrorStream()
        val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

        // For a non-2xx status, the JSON "detail" field becomes the error text. A body that is not
        // JSON, for example an HTML 502 page, or an empty body makes the JSONObject constructor
        // throw, so the text becomes "HTTP 502".
        if (statusCode !in 200..299) {
            val detail = try {
                JSONObject(body).optString("detail", "HTTP $statusCode")
            } catch (_: Throwable) {
                "HTTP $statusCode"
            }
            throw ApiException(detail, statusCode)
        }

        // A blank 2xx body, such as a 204 reply, yields an empty JSONObject instead of a parse
        // error. A non-JSON 2xx body still throws.
        return if (body.isBlank()) JSONObject() else JSONObject(body)
    }

    /**
     * Deletes this app's tunnel from the tunnel manager, if present. Stored identity and
     * preferences are left as they are.
     */
    suspend fun removeLocalAccountDevice() {
        val manager = Application.getTunnelManager()
        val tunnel = manager.getTunnels()
            .firstOrNull { it.name == VPN_TUNNEL_NAME }
            ?: return

        manager.delete(tunnel)
    }

    /**
     * Unauthenticated POST asking the server to email a login code. Errors surface as ApiException
     * for friendlyAuthError.
     */
    suspend fun requestLoginCode(email: String) {
        val body = JSONObject().put("email", email)
        postJson("$AUTH_URL/request-code", body, null)
    }

    /**
     * Stores the email and user id in plain preferences and the session token encrypted. It also
     * sets the reprovision flag, so the next getVlctyTunnel skips the reuse path and provisions
     * for this login.
     */
    fun saveSession(email: String, userId: String, sessionToken: String) {
        getSharedPreferences("vlcty_internal", MODE_PRIVATE).edit()
            .putString(KEY_EMAIL, email)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_SESSION_TOKEN, secureStorage.encrypt(sessionToken))
            .putBoolean(KEY_REPROVISION_AFTER_LOGIN, true)
            .apply()
    }

    /**
     * After the state change, the UI follows the tunnel's actual state, not the requested one. On
     * failure the error is shown and refreshState re-reads the state.
     */
    suspend fun setTunnelState(tunnel: ObservableTunnel, enabled: Boolean) {
        try {
            tunnel.setStateAsync(if (enabled) Tunnel.State.UP else Tunnel.State.DOWN)
            updateUi(tunnel.state == Tunnel.State.UP)
        } catch (e: Throwable) {
            showError(e)
            refreshState()
        }
    }

    /**
     * Second auth step: shows the code field and verify button, renames the request button to
     * "send again", and focuses the code input.
     */
    fun showCodeScreen(email: String) {
        authContainer.visibility = View.VISIBLE
        vpnContainer.visibility = View.GONE
        settingsContainer.visibility = View.GONE
        supportContainer.visibility = View.GONE
        bottomNav.visibility = View.GONE
        codeInput.visibility = View.VISIBLE
        verifyCodeButton.visibility = View.VISIBLE
        requestCodeButton.text = "ОТПРАВИТЬ КОД ЕЩЁ РАЗ"
        authSubtitle.text = "Код отправлен на $email"
        authMessage.text = "Введите 6 цифр из письма."
        codeInput.requestFocus()
    }

    /**
     * Offered when provisioning reports the device limit. The positive button hands off to
     * MainActivityClickListener with selector 0.
     */
    fun showDeviceLimitDialog() {
        AlertDialog.Builder(this)
            .setTitle("Достигнут лимит устройств")
            .setMessage("Чтобы подключить это устройство, удали одно из старых устройств.")
            .setNegativeButton("ПОЗЖЕ", null)
            .setPositiveButton("УСТРОЙСТВА", MainActivityClickListener(0, this))
            .show()
    }

    /**
     * Clears any leftover auth message before switching to the home screen.
     */
    fun showVpnScreen() {
        authMessage.text = ""
        showHomeScreen()
    }

    /**
     * Formats an ISO-8601 offset timestamp in the device time zone as day.month.year, hour:minute.
     * If parsing fails, it replaces T with a space, drops Z and keeps the first 16 characters.
     * Null or blank gives a dash.
     */
    fun supportDate(value: String?): String {
        if (value.isNullOrBlank()) return "—"
        return try {
            val dt = OffsetDateTime.parse(value).toInstant().atZone(ZoneId.systemDefault())
            dt.format(DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm"))
        } catch (_: Throwable) {
            value.replace("T", " ").replace("Z", "").take(16)
        }
    }

    /**
     * Throws SessionExpiredException when no token is stored. Otherwise the /me call throws
     * ApiException for a rejected token; the reply body is not used.
     */
    private suspend fun validateStoredSession() {
        val session = sessionToken() ?: throw SessionExpiredException()
        getJson("$AUTH_URL/me", session)
    }

    /**
     * Throws ApiException for a wrong or expired code, and JSONException if the reply lacks
     * user_id or session_token.
     */
    suspend fun verifyLoginCode(email: String, code: String): AuthResult {
        val body = JSONObject().put("email", email).put("code", code)
        val response = postJson("$AUTH_URL/verify-code", body, null)
        return AuthResult(
            userId = response.getString("user_id"),
            sessionToken = response.getString("session_token"),
        )
    }

    /**
     * Selecting goes from a white fill, light stroke and 1 dp width to a light-blue fill, blue
     * stroke and 2 dp width. Deselecting runs the reverse. A new GradientDrawable with the start
     * values replaces the card background, with a 22 dp corner radius. The 280 ms decelerating
     * animation then hands each frame to ToggleAnimationListener, which receives the drawable and
     * both ends.
     */
    fun animateTariffCard(card: View, selected: Boolean) {
        val fromFill = if (selected) Color.WHITE else Color.rgb(234, 246, 254)
        val toFill = if (selected) Color.rgb(234, 246, 254) else Color.WHITE
        val fromStroke = if (selected) Color.rgb(217, 235, 246) else Color.rgb(22, 135, 217)
        val toStroke = if (selected) Color.rgb(22, 135, 217) else Color.rgb(217, 235, 246)
        val fromWidth = if (selected) 1f else 2f
        val toWidth = if (selected) 2f else 1f
        val colorEvaluator = ArgbEvaluator()

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 22f * resources.displayMetrics.density
            setColor(fromFill)
            setStroke(tariffDp(fromWidth), fromStroke)
        }
        card.background = drawable
        // Padding is set after the background is replaced, so each card keeps 20 dp horizontal and
        // 18 dp vertical insets.
        card.setPadding(tariffDp(20f), tariffDp(18f), tariffDp(20f), tariffDp(18f))

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 280L
            interpolator = DecelerateInterpolator()
            // Stroke width is interpolated. At 0.5 it is 1.5 dp, which tariffDp truncates to 3 px
            // at density 2.0.
            addUpdateListener(
                ToggleAnimationListener(colorEvaluator, fromFill, toFill, fromStroke, toStroke, fromWidth, toWidth, drawable, this@MainActivity)
            )
            start()
        }
    }

    /**
     * Shows a loading line and starts the tariffs account request when a token is stored;
     * otherwise it shows a no-data line.
     */
    fun loadTariffsAccount() {
        val token = sessionToken()
        if (!token.isNullOrBlank()) {
            tariffsCurrentSubscription.text = "Текущая подписка: загрузка..."
            lifecycleScope.launch { AccountRequestTask(this@MainActivity, token, AccountRequestTask.LoadTariffsAccount).execute() }
        } else {
            tariffsCurrentSubscription.text = "Текущая подписка: нет данных"
        }
    }

    /**
     * Drops the user id and session token but keeps the saved email, which onCreate uses to
     * prefill the email field. Provisioning preferences are kept as well.
     */
    fun clearSession() {
        getSharedPreferences("vlcty_internal", MODE_PRIVATE).edit()
            .remove(KEY_USER_ID)
            .remove(KEY_SESSION_TOKEN)
            .apply()
    }

    /**
     * A stored but empty token counts as no session.
     */
    fun hasSession(): Boolean = !sessionToken().isNullOrBlank()

    /**
     * Entitlement rule: role "owner" or billing_exempt true grants access. Otherwise the profile
     * must contain a "subscription" object. A missing role defaults to "user", and a subscription
     * that is present but null counts as none.
     */
    suspend fun hasVpnEntitlement(): Boolean {
        val session = sessionToken() ?: throw SessionExpiredException()
        val profile = getJson("$AUTH_URL/me", session)
        val role = profile.optString("role", "user")
        val billingExempt = profile.optBoolean("billing_exempt", false)
        if (role == "owner" || billingExempt) return true
        return profile.optJSONObject("subscription") != null
    }

    /**
     * True on devices running in TV UI mode. onCreate and the screen switches use it to hide touch
     * navigation.
     */
    fun isTelevision(): Boolean {
        return (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Empties the device list first in both branches, so old rows never stay under a new status
     * line. The stored installation id, possibly null, goes to VerifyEmailCodeJob with selector 2
     * together with the token.
     */
    fun loadSettingsDevices() {
        val token = sessionToken()
        settingsDevicesList.removeAllViews()
        if (!token.isNullOrBlank()) {
            settingsDevicesState.visibility = View.VISIBLE
            settingsDevicesState.text = "Загрузка устройств..."
            val currentInstallationId = getSharedPreferences("vlcty_internal", MODE_PRIVATE)
                .getString(INSTALLATION_ID_KEY, null)

            lifecycleScope.launch { VerifyEmailCodeJob(2, this@MainActivity, token, currentInstallationId).run() }
        } else {
            settingsDevicesState.visibility = View.VISIBLE
            settingsDevicesState.text = "Нет данных об устройствах"
        }
    }

    /**
     * Without a token, it shows the session-ended text and empties the ticket list. With one, it
     * starts the ticket request.
     */
    fun loadSupportTickets() {
        val token = sessionToken()
        if (!token.isNullOrBlank()) {
            supportState.visibility = View.VISIBLE
            supportState.text = "Загрузка обращений..."
            lifecycleScope.launch { AccountRequestTask(this@MainActivity, token, AccountRequestTask.LoadSupportTickets).execute() }
        } else {
            supportState.visibility = View.VISIBLE
            supportState.text = "Сессия закончилась"
            supportTicketsList.removeAllViews()
        }
    }

    /**
     * Posted to the nav bar so it runs after layout. Before layout a view's width and x are still
     * 0, and the slider would collapse to the left edge.
     */
    fun moveBottomNavSlider(active: View) {
        bottomNav.post {
            bottomNavSlider.layoutParams = bottomNavSlider.layoutParams.apply { width = active.width }
            bottomNavSlider.x = active.x
        }
    }

    /**
     * Binds every view, adjusts the layout for TV, wires listeners, then decides the first screen
     * from the stored session.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.main_activity)

        authContainer = findViewById(R.id.auth_container)
        vpnContainer = findViewById(R.id.vpn_container)
        settingsContainer = findViewById(R.id.settings_container)

        supportContainer = findViewById(R.id.support_container)
        tariffsContainer = findViewById(R.id.tariffs_container)
        supportState = findViewById(R.id.support_state)
        supportTicketsList = findViewById(R.id.support_tickets_list)
        supportTicketDetail = findViewById(R.id.support_ticket_detail)
        supportNewTicketButton = findViewById(R.id.support_new_ticket_button)
        supportBackButton = findViewById(R.id.support_back_button)
        supportTicketSubject = findViewById(R.id.support_ticket_subject)
        supportTicketStatus = findViewById(R.id.support_ticket_status)
        supportMessagesList = findViewById(R.id.support_messages_list)
        supportReplyInput = findViewById(R.id.support_reply_input)
        supportReplyButton = findViewById(R.id.support_reply_button)
        supportActionMessage = findViewById(R.id.support_action_message)
        bottomNav = findViewById(R.id.bottom_nav)
        bottomNavSlider = findViewById(R.id.bottom_nav_slider)
        navHome = findViewById(R.id.nav_home)
        navMode = findViewById(R.id.nav_mode)
        navSupport = findViewById(R.id.nav_support)
        navSettings = findViewById(R.id.nav_settings)

        tariff1m = findViewById(R.id.tariff_1m)
        tariff3m = findViewById(R.id.tariff_3m)
        tariff6m = findViewById(R.id.tariff_6m)
        tariff12m = findViewById(R.id.tariff_12m)
        tariffsPayButton = findViewById(R.id.tariffs_pay_button)
        tariffsActionMessage = findViewById(R.id.tariffs_action_message)
        tariffsCurrentSubscription = findViewById(R.id.tariffs_current_subscription)

        settingsEmail = findViewById(R.id.settings_email)
        settingsSubscription = findViewById(R.id.settings_subscription)
        settingsAutoRenew = findViewById(R.id.settings_auto_renew)
        // Programmatic changes are skipped. A user toggle sends the new setting, with the switch
        // disabled until the server answers.
        settingsAutoRenew.setOnCheckedChangeListener { _, isChecked ->
            if (settingsAutoRenewInternalChange) return@setOnCheckedChangeListener
            val token = sessionToken() ?: return@setOnCheckedChangeListener
            settingsAutoRenew.isEnabled = false
            lifecycleScope.launch { updateAutoRenew(token, isChecked) }
        }
        settingsDeviceId = findViewById(R.id.settings_device_id)
        settingsDevicesState = findViewById(R.id.settings_devices_state)
        settingsDevicesList = findViewById(R.id.settings_devices_list)
        copyDeviceIdButton = findViewById(R.id.copy_device_id_button)
        copySupportInfoButton = findViewById(R.id.copy_support_info_button)

        openSupportButton = findViewById(R.id.open_support_button)
        emailInput = findViewById(R.id.email_input)
        codeInput = findViewById(R.id.code_input)
        requestCodeButton = findViewById(R.id.request_code_button)
        verifyCodeButton = findViewById(R.id.verify_code_button)
        authSubtitle = findViewById(R.id.auth_subtitle)
        authMessage = findViewById(R.id.auth_message)
        statusBadge = findViewById(R.id.status_badge)
        powerButton = findViewById(R.id.power_button)
        actionLabel = findViewById(R.id.action_label)
        logoutButton = findViewById(R.id.logout_button)

        // TV layout: no bottom nav or action label, and a larger logo of 560 by 155 dp (1120 by
        // 310 px at density 2.0). The power button gets a 32 dp top margin only when its parent
        // uses LinearLayout params, and the bottom padding of the VPN container is removed.
        if (isTelevision()) {
            bottomNav.visibility = View.GONE
            actionLabel.visibility = View.GONE

            val density = resources.displayMetrics.density

            val vlctyLogo = findViewById<View>(R.id.vlcty_logo)
            val logoLayout = vlctyLogo.layoutParams
            logoLayout.width = (560 * density).toInt()
            logoLayout.height = (155 * density).toInt()
            vlctyLogo.layoutParams = logoLayout

            val vpnLayoutParams = powerButton.layoutParams
            if (vpnLayoutParams is LinearLayout.LayoutParams) {
                vpnLayoutParams.topMargin = (32 * density).toInt()
                powerButton.layoutParams = vpnLayoutParams
            }

            vpnContainer.setPadding(
                vpnContainer.paddingLeft,
                vpnContainer.paddingTop,
                vpnContainer.paddingRight,
                0,
            )
        }

        // Each control runs its handler in MainActivityViewClickListener; the number picks it.
        requestCodeButton.setOnClickListener(MainActivityViewClickListener(this, 0))
        // openSupportButton and navSupport both use number 17, so they run the same handler. The
        // power button takes MainActivityInvoker with 1 instead of a click listener.
        verifyCodeButton.setOnClickListener(MainActivityViewClickListener(this, 5))
        powerButton.onPressed = MainActivityInvoker(this, 1)
        logoutButton.setOnClickListener(MainActivityViewClickListener(this, 6))
        copyDeviceIdButton.setOnClickListener(MainActivityViewClickListener(this, 7))
        copySupportInfoButton.setOnClickListener(MainActivityViewClickListener(this, 8))
        openSupportButton.setOnClickListener(MainActivityViewClickListener(this, 17))
        navHome.setOnClickListener(MainActivityViewClickListener(this, 10))
        navMode.setOnClickListener(MainActivityViewClickListener(this, 11))
        tariff1m.setOnClickListener(MainActivityViewClickListener(this, 12))
        tariff3m.setOnClickListener(MainActivityViewClickListener(this, 13))
        tariff6m.setOnClickListener(MainActivityViewClickListener(this, 14))
        tariff12m.setOnClickListener(MainActivityViewClickListener(this, 15))
        tariffsPayButton.setOnClickListener(MainActivityViewClickListener(this, 16))
        navSupport.setOnClickListener(MainActivityViewClickListener(this, 17))
        supportNewTicketButton.setOnClickListener(MainActivityViewClickListener(this, 1))
        supportBackButton.setOnClickListener(MainActivityViewClickListener(this, 2))
        supportReplyButton.setOnClickListener(MainActivityViewClickListener(this, 3))
        navSettings.setOnClickListener(MainActivityViewClickListener(this, 4))

        // Runs before any session check, so hasSession below reads the token only after migrate
        // has run for both keys.
        secureStorage.migrate(KEY_SESSION_TOKEN)
        secureStorage.migrate(CLIENT_PRIVATE_KEY)
        val legacyPreferences = getSharedPreferences("vlcty_internal", MODE_PRIVATE)
        emailInput.setText(legacyPreferences.getString(KEY_EMAIL, "") ?: "")

        // With a session, the token is checked at /me and then entitlement is checked, with the
        // tunnel fallback. Entitled accounts go to the home screen, others to the auth screen with
        // a prompt to choose a tariff.
        if (!hasSession()) {
            showAuthScreen(null)
        } else {
            lifecycleScope.launch {
                try {
                    validateStoredSession()
                    if (checkVpnEntitlementWithTunnelFallback(getExistingVlctyTunnel())) {
                        showVpnScreen()
                    } else {
                        showAuthScreen("Выберите тариф, чтобы включить VPN.")
                    }
                } catch (e: Throwable) {
                    // Only a missing token clears the session. A rejected token raises
                    // ApiException and an offline start raises a network error; both keep the
                    // stored session but still show the auth screen.
                    if (e is SessionExpiredException) clearSession()
                    showAuthScreen("Сессия закончилась. Войдите снова.")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The isInitialized checks avoid UninitializedPropertyAccessException. State and tariffs
        // are refreshed only for the screen that is visible and only with a session.
        if (::vpnContainer.isInitialized && vpnContainer.visibility == View.VISIBLE && hasSession()) {
            refreshState()
        }
        if (::tariffsContainer.isInitialized && tariffsContainer.visibility == View.VISIBLE && hasSession()) {
            loadTariffsAccount()
        }
    }

    override fun onSelectedTunnelChanged() {}

    /**
     * Moves the POST to the IO dispatcher. postJsonBody receives the token argument, which is null
     * for the unauthenticated auth calls.
     */
    suspend fun postJson(url: String, body: JSONObject, token: String?): JSONObject = withContext(Dispatchers.IO) {
        postJsonBody(url, token, body)
    }

    /**
     * Does nothing without a session; otherwise it runs refreshStateProvision in the lifecycle
     * scope.
     */
    fun refreshState() {
        if (!hasSession()) return
        lifecycleScope.launch { refreshStateProvision(this@MainActivity) }
    }

    /**
     * Maps provisioning errors: 401 becomes SessionExpiredException, and 403 whose detail mentions
     * the device limit becomes DeviceLimitException. Anything else is rethrown. Each field is read
     * with a throwing getter, so a reply missing any key, or the "awg" object, fails with
     * JSONException.
     */
    private suspend fun requestProvision(installationId: String, publicKey: String): ProvisionResponse {
        val token = sessionToken() ?: throw SessionExpiredException()
        val body = JSONObject()
            .put("installation_id", installationId)
            .put("public_key", publicKey)
        val response = try {
            postJson(PROVISION_URL, body, token)
        } catch (e: ApiException) {
            if (e.status == 401) throw SessionExpiredException()
            if (e.status == 403 && e.detail.contains("Device limit reached", ignoreCase = true)) {
                throw DeviceLimitException("Device limit reached")
            }
            throw e
        }
        val awg = response.getJSONObject("awg")
        return ProvisionResponse(
            address = response.getString("address"),
            dns = jsonArrayToList(response.getJSONArray("dns")),
            serverPublicKey = response.getString("server_public_key"),
            presharedKey = response.getString("preshared_key"),
            headerProtectionKey = response.getString("header_protection_key"),
            endpoint = response.getString("endpoint"),
            allowedIps = jsonArrayToList(response.getJSONArray("allowed_ips")),
            persistentKeepalive = response.getString("persistent_keepalive"),
            jc = awg.getInt("Jc"),
            jmin = awg.getInt("Jmin"),
            jmax = awg.getInt("Jmax"),
            s1 = awg.getInt("S1"),
            s2 = awg.getInt("S2"),
            s3 = awg.getInt("S3"),
            s4 = awg.getInt("S4"),
            h1 = awg.getInt("H1"),
            h2 = awg.getInt("H2"),
            h3 = awg.getInt("H3"),
            h4 = awg.getInt("H4"),
            contentPaddingAddition = awg.getString("ContentPaddingAddition"),
            rekeyAfterTime = awg.getString("RekeyAfterTime"),
            rekeyTimeout = awg.getString("RekeyTimeout"),
            rejectAfterTime = awg.getString("RejectAfterTime"),
            keepaliveTimeout = awg.getString("KeepaliveTimeout"),
            maxHandshakeAttempts = awg.getString("MaxHandshakeAttempts"),
            randomTrailers = awg.getString("RandomTrailers"),
            disableCookies = awg.getString("DisableCookies"),
        )
    }

    /**
     * Re-picking the current plan is a no-op. Otherwise the old card animates to unselected and
     * the new one to selected. An unknown plan string animates no card but is still stored. The
     * pay button dims to 0.55 alpha over 90 ms, updates the message, then returns to full alpha
     * over 140 ms.
     */
    fun selectTariff(plan: String) {
        if (plan == selectedTariffPlan) return

        val previousPlan = selectedTariffPlan
        selectedTariffPlan = plan

        when (previousPlan) {
            "1m" -> animateTariffCard(tariff1m, false)
            "3m" -> animateTariffCard(tariff3m, false)
            "6m" -> animateTariffCard(tariff6m, false)
            "12m" -> animateTariffCard(tariff12m, false)
        }
        when (plan) {
            "1m" -> animateTariffCard(tariff1m, true)
            "3m" -> animateTariffCard(tariff3m, true)
            "6m" -> animateTariffCard(tariff6m, true)
            "12m" -> animateTariffCard(tariff12m, true)
        }
        tariffsPayButton.animate()
            .alpha(0.55f)
            .setDuration(90)
            .withEndAction {
                tariffsActionMessage.text = "Выбран тариф: $plan"
                tariffsPayButton.animate()
                    .alpha(1f)
                    .setDuration(140)
                    .start()
            }
            .start()
    }

    /**
     * Checks whether the device list contains this installation id. An empty list gives false. A
     * missing token, a missing devices array or any error gives null, which getVlctyTunnel treats
     * as unknown and keeps the local tunnel.
     */
    private suspend fun serverHasCurrentDevice(currentInstallationId: String): Boolean? {
        val token = sessionToken() ?: return null
        return try {
            val response = getJson(DEVICES_URL, token)
            val devices = response.optJSONArray("devices") ?: return null

            for (i in 0 until devices.length()) {
                val device = devices.getJSONObject(i)
                if (device.optString("installation_id", "") == currentInstallationId) {
                    return true
                }
            }

            false
        } catch (error: Throwable) {
            Log.w("VLCTY-VPN", "Unable to verify current TUNL device on server; keeping local tunnel", error)
            null
        }
    }

    fun sessionToken(): String? {
        return secureStorage.getString(KEY_SESSION_TOKEN)
    }

    /**
     * Locks or unlocks all four auth controls together.
     */
    fun setAuthBusy(busy: Boolean) {
        requestCodeButton.isEnabled = !busy
        verifyCodeButton.isEnabled = !busy
        emailInput.isEnabled = !busy
        codeInput.isEnabled = !busy
    }

    /**
     * Resets the auth screen to its first step: code field and verify button hidden, request
     * button back to "get code". A null message clears the message line.
     */
    fun showAuthScreen(message: String?) {
        authContainer.visibility = View.VISIBLE
        vpnContainer.visibility = View.GONE
        settingsContainer.visibility = View.GONE
        supportContainer.visibility = View.GONE
        tariffsContainer.visibility = View.GONE
        bottomNav.visibility = View.GONE
        codeInput.visibility = View.GONE
        verifyCodeButton.visibility = View.GONE
        requestCodeButton.text = "ПОЛУЧИТЬ КОД"
        authSubtitle.text = "Введите электронную почту. Мы пришлём код подтверждения."
        authMessage.text = message ?: ""
    }

    /**
     * Shows a long toast with the text from ErrorMessages.get, and logs the full throwable.
     */
    fun showError(error: Throwable) {
        Toast.makeText(this, "Ошибка VPN: ${ErrorMessages.get(error)}", Toast.LENGTH_LONG).show()
        Log.e("VLCTY-VPN", "VPN error", error)
    }

    fun showHomeScreen() {
        authContainer.visibility = View.GONE
        settingsContainer.visibility = View.GONE
        supportContainer.visibility = View.GONE
        tariffsContainer.visibility = View.GONE
        vpnContainer.visibility = View.VISIBLE
        bottomNav.visibility = if (isTelevision()) View.GONE else View.VISIBLE
        moveBottomNavSlider(navHome)
    }

    /**
     * Fills email and device id from preferences, with a dash when missing, then starts the
     * account request. Without a token the auto-renew switch is hidden. The device list and nav
     * slider are updated in both cases.
     */
    fun showSettingsScreen() {
        authContainer.visibility = View.GONE
        vpnContainer.visibility = View.GONE
        supportContainer.visibility = View.GONE
        tariffsContainer.visibility = View.GONE
        settingsContainer.visibility = View.VISIBLE
        bottomNav.visibility = if (isTelevision()) View.GONE else View.VISIBLE

        val preferences = getSharedPreferences("vlcty_internal", MODE_PRIVATE)
        val email = preferences.getString(KEY_EMAIL, null)
        settingsEmail.text = email ?: "—"

        val installationId = preferences.getString(INSTALLATION_ID_KEY, null)
        settingsDeviceId.text = installationId ?: "—"

        settingsSubscription.text = "Загрузка данных..."
        val token = sessionToken()
        if (!token.isNullOrBlank()) {
            lifecycleScope.launch { AccountRequestTask(this@MainActivity, token, AccountRequestTask.LoadSettingsAccount).execute() }
        } else {
            settingsSubscription.text = "Нет данных о подписке"
            settingsAutoRenew.visibility = View.GONE
        }

        loadSettingsDevices()
        moveBottomNavSlider(navSettings)
    }

    /**
     * Builds a two-field form in code: a one-line subject and a message of 4 to 8 lines, padded 20
     * dp at the sides and 10 dp at the top. The send button passes both fields to
     * SupportTicketSubmitListener.
     */
    fun showSupportDialog() {
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val horizontalPadding = (20 * resources.displayMetrics.density).toInt()
            setPadding(horizontalPadding, horizontalPadding / 2, horizontalPadding, 0)
        }

        val subjectInput = EditText(this).apply {
            hint = "Кратко опишите проблему"
            maxLines = 1
        }

        val messageInput = EditText(this).apply {
            hint = "Что произошло?"
            minLines = 4
            maxLines = 8
            gravity = android.view.Gravity.TOP
        }

        form.addView(subjectInput)
        form.addView(messageInput)

        AlertDialog.Builder(this)
            .setTitle("Поддержка TUNL")
            .setView(form)
            .setNegativeButton("ОТМЕНА", null)
            .setPositiveButton("ОТПРАВИТЬ", SupportTicketSubmitListener(subjectInput, messageInput, this))
            .show()
    }

    /**
     * Support card background with an 18 dp corner radius: light blue when highlighted, white
     * otherwise, with no stroke.
     */
    fun supportCardBackground(highlighted: Boolean): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = supportDp(18).toFloat()
        drawable.setColor(if (highlighted) Color.rgb(225, 243, 255) else Color.WHITE)
        return drawable
    }

    /**
     * dp to px conversion with truncation: 18 dp at density 2.625 is 47.25 px, which becomes 47.
     */
    fun supportDp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun tariffDp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Sets the status badge, power button and action label together, so they always show the same
     * state. The power button is invalidated to redraw with its new connected flag.
     */
    fun updateUi(connected: Boolean) {
        if (connected) {
            statusBadge.text = "●   Защищено"
            statusBadge.setTextColor(ContextCompat.getColor(this, R.color.vlcty_status_green))
            statusBadge.setBackgroundResource(R.drawable.vlcty_status_on)
            powerButton.connected = true
            powerButton.invalidate()
            actionLabel.text = "ОТКЛЮЧИТЬ"
        } else {
            statusBadge.text = "●   Не подключено"
            statusBadge.setTextColor(ContextCompat.getColor(this, R.color.vlcty_status_gray))
            statusBadge.setBackgroundResource(R.drawable.vlcty_status_off)
            powerButton.connected = false
            powerButton.invalidate()
            actionLabel.text = "ВКЛЮЧИТЬ"
        }
    }

    /**
     * Preference keys are shared with clearLocalVpnIdentity, which repeats the same strings as
     * literals, so a renamed key must be changed in both places.
     */
    companion object {
        private const val VPN_TUNNEL_NAME = "VLCTY"
        private const val KEY_EMAIL = "account_email_v1"
        private const val KEY_USER_ID = "account_user_id_v1"
        private const val KEY_SESSION_TOKEN = "account_session_token_v1"
        private const val KEY_REPROVISION_AFTER_LOGIN = "account_peer_v3_reprovision_after_login"
        private const val PROVISIONED_KEY = "account_peer_v3_provisioned"
        private const val PROVISIONED_USER_KEY = "account_peer_v3_user_id"
        private const val INSTALLATION_ID_KEY = "installation_id_v3"
        private const val CLIENT_PRIVATE_KEY = "client_private_key_v3"
        private const val CLIENT_PUBLIC_KEY = "client_public_key_v3"
        private const val AUTH_URL = "https://api.service.example/vpn-api/auth"
        private const val DEVICES_URL = "https://api.service.example/vpn-api/devices"
        private const val PROVISION_URL = "https://api.service.example/vpn-api/provision"

        /**
         * Copies a JSON array into a list of strings, keeping its order.
         */
        private fun jsonArrayToList(array: JSONArray): List<String> = List(array.length()) { array.getString(it) }

        /**
         * Builds the config text from the provisioning reply and the local private key. trimIndent
         * removes the shared indentation, so the sections and key = value lines start at column 0
         * for Config.parse. The DNS and AllowedIPs lists are joined with ", ".
         */
        private fun buildConfig(clientPrivateKey: String, provision: ProvisionResponse): String = """
            [Interface]
            Address = ${provision.address}
            DNS = ${provision.dns.joinToString(", ")}
            PrivateKey = $clientPrivateKey
            Jc = ${provision.jc}
            Jmin = ${provision.jmin}
            Jmax = ${provision.jmax}
            S1 = ${provision.s1}
            S2 = ${provision.s2}
            S3 = ${provision.s3}
            S4 = ${provision.s4}
            H1 = ${provision.h1}
            H2 = ${provision.h2}
            H3 = ${provision.h3}
            H4 = ${provision.h4}
            HeaderProtectionKey = ${provision.headerProtectionKey}
            ContentPaddingAddition = ${provision.contentPaddingAddition}
            RekeyAfterTime = ${provision.rekeyAfterTime}
            RekeyTimeout = ${provision.rekeyTimeout}
            RejectAfterTime = ${provision.rejectAfterTime}
            KeepaliveTimeout = ${provision.keepaliveTimeout}
            MaxHandshakeAttempts = ${provision.maxHandshakeAttempts}
            RandomTrailers = ${provision.randomTrailers}
            DisableCookies = ${provision.disableCookies}

            [Peer]
            PublicKey = ${provision.serverPublicKey}
            PresharedKey = ${provision.presharedKey}
            AllowedIPs = ${provision.allowedIps.joinToString(", ")}
            Endpoint = ${provision.endpoint}
            PersistentKeepalive = ${provision.persistentKeepalive}
        """.trimIndent()
    }
}
