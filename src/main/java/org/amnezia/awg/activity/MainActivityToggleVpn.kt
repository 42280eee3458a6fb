/*
 * Extension functions on MainActivity that switch the VPN tunnel and send an auto-renew setting to
 * the server. toggleVpn runs a fixed sequence: read the local tunnel and turn it off if it is up;
 * otherwise check entitlement, get the tunnel, obtain VPN permission, and bring the tunnel up.
 * Each failure shows a message and returns early. An expired session clears the session and
 * returns to the auth screen.
 */
package org.amnezia.awg.activity

import android.net.VpnService
import android.util.Log
import android.widget.Toast
import org.amnezia.awg.Application
import org.amnezia.awg.activity.MainActivity.ApiException
import org.amnezia.awg.activity.MainActivity.DeviceLimitException
import org.amnezia.awg.activity.MainActivity.SessionExpiredException
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.json.JSONObject

internal suspend fun MainActivity.toggleVpn() {
    // If reading the local state fails, the error is logged and treated as no tunnel, so the
    // connect path still runs.
    val existingTunnel = try {
        getExistingVlctyTunnel()
    } catch (throwable: Throwable) {
        Log.e("VLCTY-VPN", "Unable to read local TUNL state", throwable)
        null
    }
    // Only an UP tunnel is turned off; a null tunnel or any other state goes on to connect.
    if (existingTunnel?.state == Tunnel.State.UP) {
        setTunnelState(existingTunnel, false)
        return
    }

    val hasEntitlement = try {
        hasVpnEntitlement()
    } catch (_: SessionExpiredException) {
        clearSession()
        showAuthScreen("Сессия закончилась. Войдите снова.")
        return
    } catch (error: ApiException) {
        // A 401 is handled the same way as SessionExpiredException; any other status only shows a
        // toast.
        if (error.status == 401) {
            clearSession()
            showAuthScreen("Сессия закончилась. Войдите снова.")
            return
        }
        Toast.makeText(this, "Не удалось проверить подписку", Toast.LENGTH_LONG).show()
        return
    } catch (throwable: Throwable) {
        Log.e("VLCTY-VPN", "VPN entitlement check failed", throwable)
        Toast.makeText(this, "Не удалось проверить подписку", Toast.LENGTH_LONG).show()
        return
    }

    if (!hasEntitlement) {
        // Sets the UI to the off state before warning that the subscription has ended.
        updateUi(false)
        Toast.makeText(this, "Подписка закончилась. Продлите её в разделе «Тарифы».", Toast.LENGTH_LONG).show()
        return
    }

    val tunnel = try {
        getVlctyTunnel()
    } catch (_: SessionExpiredException) {
        clearSession()
        showAuthScreen("Сессия закончилась. Войдите снова.")
        return
    } catch (_: DeviceLimitException) {
        showDeviceLimitDialog()
        return
    } catch (throwable: Throwable) {
        Log.e("VLCTY-VPN", "Provisioning error", throwable)
        Toast.makeText(this, "Не удалось настроить TUNL VPN", Toast.LENGTH_LONG).show()
        return
    }
    // A null result is reported separately from a thrown error.
    if (tunnel == null) {
        Toast.makeText(this, "Не удалось создать TUNL VPN", Toast.LENGTH_LONG).show()
        return
    }
    // The Go backend needs the system VPN permission before the tunnel can come up
    if (Application.getBackend() is GoBackend) {
        try {
            val prepareIntent = VpnService.prepare(this)
            // A non-null intent means permission is not granted yet, so the tunnel and its target
            // state are stored for later and the prompt is launched. A null intent falls through
            // to setTunnelState.
            if (prepareIntent != null) {
                pendingTunnel = tunnel
                pendingState = true
                permissionLauncher.launch(prepareIntent)
                return
            }
        } catch (throwable: Throwable) {
            showError(throwable)
            return
        }
    }
    setTunnelState(tunnel, true)
}

internal suspend fun MainActivity.updateAutoRenew(token: String, enabled: Boolean) {
    try {
        val body = JSONObject().put("enabled", enabled)
        postJson("https://api.vpn-service.example/vpn-api/subscription/auto-renew", body, token)
        settingsAutoRenew.isEnabled = true
    } catch (error: Throwable) {
        Log.w("VLCTY-VPN", "Auto-renew update failed", error)
        // The flag is true only while code reverts the switch; for example, a failed request with
        // enabled=true sets the switch back to unchecked.
        settingsAutoRenewInternalChange = true
        settingsAutoRenew.isChecked = !enabled
        settingsAutoRenewInternalChange = false
        settingsAutoRenew.isEnabled = true
        Toast.makeText(this, "Не удалось изменить автопродление", Toast.LENGTH_SHORT).show()
    }
}
