package org.amnezia.awg.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.vlcty.vpn.R

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withoutSessionShowsLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.auth_container).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.email_input).visibility)
        assertEquals("ПОЛУЧИТЬ КОД", activity.findViewById<Button>(R.id.request_code_button).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vpn_container).visibility)
    }
}
