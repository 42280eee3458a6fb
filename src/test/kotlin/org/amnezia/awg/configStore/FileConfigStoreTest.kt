/*
 * Checks two pieces on their own. FileConfigStore maps a config name to a .conf file under
 * filesDir and reports an EmojiCompat metadata load through its callback.
 * MainActivityClickListener acts on its integer code: code 1 finishes a barcode scan and code 2
 * opens a store listing.
 */
package org.amnezia.awg.configStore

import android.app.AlertDialog
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.amnezia.awg.activity.MainActivityClickListener
import org.amnezia.awg.activity.TvMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The parts that the host hands on: the config store and the dialog listener's other targets. */
@RunWith(RobolectricTestRunner::class)
class FileConfigStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun keepsAFilePerConfigAndReportsTheMetadataLoad() {
        // fileFor adds ".conf" to the name, so "home" becomes home.conf in filesDir.
        val store = FileConfigStore(context, 3)
        assertEquals(File(context.filesDir, "home.conf"), store.fileFor("home"))
        // One count serves both callbacks, so the await returns true whichever fires; only
        // onFailed records a throwable.
        val reported = CountDownLatch(1)
        var failure: Throwable? = null
        store.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) = reported.countDown()
            override fun onFailed(throwable: Throwable?) {
                failure = throwable
                reported.countDown()
            }
        })
        assertTrue(reported.await(10, TimeUnit.SECONDS))
        // In this test environment the load is expected to fail with this message.
        assertEquals("EmojiCompat font provider not available on this device.", failure?.message)
    }

    @Test
    fun dialogListenerFinishesTheScannerAndOpensTheStoreListing() {
        val scanner = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        val dialog = AlertDialog.Builder(scanner).create()
        // Code 1 is given the CaptureManager, and the scanner activity must be finishing
        // afterwards.
        MainActivityClickListener(1, CaptureManager(scanner, DecoratedBarcodeView(scanner))).onClick(dialog, 0)
        assertTrue(scanner.isFinishing)

        val tv = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        MainActivityClickListener(2, tv).onClick(dialog, 0)
        // Code 2 must start an intent aimed at com.android.vending whose data ends with the
        // listing id.
        val intent = shadowOf(tv).nextStartedActivity
        assertEquals("com.android.vending", intent.`package`)
        assertTrue(intent.dataString!!.endsWith("details?id=com.cxinventor.file.explorer"))
    }
}
