package org.amnezia.awg.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.journeyapps.barcodescanner.CaptureManager
import org.amnezia.awg.fragment.AppListDialogFragment

// action selects which dialog action this listener performs on target
class MainActivityClickListener(private val action: Int, private val target: Any) :
    DialogInterface.OnClickListener {
    /**
     * action 0 opens settings, 1 closes the scanner's activity, 2 opens a store listing, and any
     * other value returns the app selection.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (action) {
            0 -> (target as MainActivity).showSettingsScreen()
            // The scanner's own exit is protected; a refused camera permission reaches it publicly.
            1 -> (target as CaptureManager).run {
                setShowMissingCameraPermissionDialog(false)
                onRequestPermissionsResult(CaptureManager.getCameraPermissionReqCode(), arrayOf(), intArrayOf())
            }
            2 -> {
                val activity = target as TvMainActivity
                try {
                    // setPackage restricts the intent to the store app. If no activity can handle
                    // it, the exception is swallowed and the click does nothing.
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("https://play.google.com/store/apps/details?id=com.cxinventor.file.explorer")
                            setPackage("com.android.vending")
                        }
                    )
                } catch (_: Throwable) {
                }
            }
            else -> {
                val dialog = target as AppListDialogFragment
                // These are package names of the selected rows, in appData order. The array is
                // empty if nothing is selected.
                val selectedApps = dialog.appData.filter { it.isSelected }.map { it.packageName }.toTypedArray()
                // The first tab means exclusion. When tabs is null, this is false.
                val isExcluded = dialog.tabs?.selectedTabPosition == 0
                dialog.setFragmentResult(
                    "request_selection",
                    bundleOf("selected_apps" to selectedApps, "is_excluded" to isExcluded)
                )
                dialog.dismiss()
            }
        }
    }
}
