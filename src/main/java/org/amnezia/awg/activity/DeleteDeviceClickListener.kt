package org.amnezia.awg.activity

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class DeleteDeviceClickListener(private val activity: MainActivity, private val deviceId: String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Without a non-blank session token, no delete request is sent and the user only sees a
        // toast.
        val token = activity.sessionToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(activity, "Сессия закончилась. Войди снова.", Toast.LENGTH_SHORT).show()
            return
        }
        // This runs on lifecycleScope and is cancelled when the activity is destroyed.
        activity.lifecycleScope.launch { VerifyEmailCodeJob(1, activity, deviceId, token).run() }
    }
}
