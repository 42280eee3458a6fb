/*
 * Base class for the activity tests. Each test gets a fresh account API server before it runs and
 * stops it afterwards, then drives MainActivity under Robolectric by typing into and clicking
 * views by id. Asynchronous work is waited for with settle and until, which run the main looper
 * while real time passes. login goes through the sign-in screens with the code the server issued.
 * api calls the server directly with the session token the app stored, so a test can change the
 * account behind the app's back.
 */
package org.amnezia.awg

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import org.amnezia.awg.activity.MainActivity
import org.amnezia.awg.util.VlctySecureStorage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ru.vlcty.vpn.R
import stub.AccountApiServer

/**
 * Runs MainActivity against the account API stand-in, started afresh for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: AccountApiServer
    lateinit var controller: ActivityController<MainActivity>
    /**
     * Valid only after launch has built the controller.
     */
    val activity: MainActivity get() = controller.get()
    val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the secure storage uses, so tests can read or plant values
     * directly.
     */
    val prefs get() = context.getSharedPreferences("vlcty_internal", Context.MODE_PRIVATE)

    @Before
    fun startServer() {
        server = AccountApiServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun launch(): MainActivity {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return activity
    }

    /** Closes MainActivity and opens it again with the same app data. */
    fun restart() {
        // Preferences and files survive, so the next launch sees whatever the app stored.
        controller.pause().stop().destroy()
        launch()
    }

    /** Runs the main looper for a while, so the app's requests can answer. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper's clock and also lets real time pass, since replies
            // are produced off the main thread. The default of 300 ms gives roughly 15 rounds of
            // 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Checks between short settles, then asserts once more, so a timeout fails with a message
        // instead of returning silently.
        while (!condition() && System.currentTimeMillis() < end) settle(20)
        assertTrue("condition not reached", condition())
    }

    fun view(id: Int): View = activity.findViewById(id)
    fun text(id: Int): String = (view(id) as TextView).text.toString()
    fun type(id: Int, value: String) = (view(id) as TextView).setText(value)
    fun click(id: Int) {
        view(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun shown(id: Int) = view(id).visibility == View.VISIBLE
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Throws when no token is stored or it cannot be decrypted, because getString then returns
     * null.
     */
    fun token(): String = VlctySecureStorage(context).getString("account_session_token_v1")!!

    /** Calls the account API as another client of the same account would. */
    fun api(method: String, path: String, body: JSONObject? = null): JSONObject {
        val connection = URL("https://api.service.example/vpn-api/$path").openConnection() as HttpsURLConnection
        connection.requestMethod = method
        // Sends the app's own session token, so the server treats the request as coming from the
        // same account.
        connection.setRequestProperty("Authorization", "Bearer ${token()}")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
    }

    /** Signs in through the login screen with the code the stand-in mailed. */
    fun login(email: String = "user@example.org"): MainActivity {
        // Reuses an activity that is already launched, so a test may launch first and then log in.
        if (!::controller.isInitialized) launch()
        type(R.id.email_input, email)
        click(R.id.request_code_button)
        until { shown(R.id.verify_code_button) }
        // The code comes from the server, not from any screen.
        type(R.id.code_input, server.lastCode(email))
        click(R.id.verify_code_button)
        // Signed in once the VPN screen shows. The extra settle lets follow-up requests answer.
        until { shown(R.id.vpn_container) }
        settle()
        return activity
    }
}
