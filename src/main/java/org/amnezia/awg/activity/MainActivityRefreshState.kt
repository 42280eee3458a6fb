/*
 * Refreshes the main screen's VPN status and switches tunnels on request. First it reads any
 * existing tunnel and checks entitlement. Only when entitled does it fetch the tunnel again, and
 * it reports whether that tunnel is up. An expired session, whether thrown or returned as HTTP
 * 401, clears the session and opens the auth screen. Other failures are logged and leave the UI
 * showing a fallback state.
 */
package org.amnezia.awg.activity

import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import org.amnezia.awg.Application
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.fragment.BaseFragment
import org.amnezia.awg.model.ObservableTunnel
import org.amnezia.awg.util.ErrorMessages

import ru.vlcty.vpn.R

internal suspend fun refreshStateProvision(activity: MainActivity) {
    var tunnel: ObservableTunnel? = null
    // A failed read is only logged, so the entitlement check still runs with a null tunnel as its
    // fallback.
    try {
        tunnel = activity.getExistingVlctyTunnel()
    } catch (error: Throwable) {
        Log.e("VLCTY-VPN", "Unable to read existing TUNL", error)
    }

    val allowed = try {
        activity.checkVpnEntitlementWithTunnelFallback(tunnel)
    } catch (error: MainActivity.SessionExpiredException) {
        activity.clearSession()
        activity.showAuthScreen("Сессия закончилась. Войдите снова.")
        return
    } catch (error: MainActivity.ApiException) {
        if (error.status == 401) {
            activity.clearSession()
            activity.showAuthScreen("Сессия закончилась. Войдите снова.")
        } else {
            Log.w("VLCTY-VPN", "Entitlement API error", error)
            // Non-401 API errors keep the last known state: the UI shows connected only when the
            // existing tunnel is UP, and a null tunnel gives false.
            activity.updateUi(tunnel?.state == Tunnel.State.UP)
        }
        return
    } catch (error: Throwable) {
        Log.e("VLCTY-VPN", "Entitlement refresh failed", error)
        activity.updateUi(tunnel?.state == Tunnel.State.UP)
        return
    }

    if (!allowed) {
        // Without entitlement, a running tunnel is stopped; a stop failure is logged and the UI
        // still shows disconnected.
        if (tunnel != null && tunnel.state == Tunnel.State.UP) {
            try {
                tunnel.setStateAsync(Tunnel.State.DOWN)
            } catch (error: Throwable) {
                Log.e("VLCTY-VPN", "Failed to stop expired TUNL", error)
            }
        }

        activity.updateUi(connected = false)
        return
    }

    try {
        // Reached only when entitled; the result replaces the tunnel read earlier, and any failure
        // here shows disconnected.
        tunnel = activity.getVlctyTunnel()
    } catch (error: MainActivity.SessionExpiredException) {
        activity.clearSession()
        activity.showAuthScreen("Сессия закончилась. Войдите снова.")
        return
    } catch (error: MainActivity.DeviceLimitException) {
        activity.updateUi(connected = false)
        activity.showDeviceLimitDialog()
        return
    } catch (error: Throwable) {
        Log.e("VLCTY-VPN", "Provision/refresh error", error)
        activity.updateUi(connected = false)
        return
    }

    if (tunnel == null) {
        activity.updateUi(connected = false)
        return
    }

    // Refreshes the tunnel's cached state; failures are ignored.
    try {
        // Refreshes the tunnel's cached state before it is read below.
        Application.getTunnelManager().getTunnelState(tunnel)
    } catch (error: Throwable) {
    }

    val connected = tunnel.state == Tunnel.State.UP
    activity.updateUi(connected)
}

internal suspend fun setTunnelStateFromFragment(tunnel: ObservableTunnel, activity: AppCompatActivity, shouldBeUp: Boolean, fragment: BaseFragment) {
    try {
        tunnel.setStateAsync(if (shouldBeUp) Tunnel.State.UP else Tunnel.State.DOWN)
    } catch (e: Throwable) {
        // Picks the up or down error text and formats it with the message derived from the
        // exception.
        val error = activity.getString(if (shouldBeUp) R.string.error_up else R.string.error_down, ErrorMessages[e])
        val view = fragment.view
        if (view != null) {
            val snackbar = Snackbar.make(view, error, Snackbar.LENGTH_LONG)
            // Anchors the snackbar to the create_fab view in the fragment's layout.
            snackbar.setAnchorView(view.findViewById<View>(R.id.create_fab))
            snackbar.show()
        } else {
            // A fragment without a view falls back to a toast on the activity.
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }
        Log.e("AmneziaWG/BaseFragment", error, e)
    }
}
