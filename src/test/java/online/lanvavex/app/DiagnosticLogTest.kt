package online.lanvavex.app

import android.content.Intent
import android.net.Uri
import android.view.View
import java.io.File
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader
import online.lanvavex.app.presentation.activity.PromoActivity
import online.lanvavex.app.utils.JavaUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The logger keeps the files directory of the first app it serves, as one app process has one. Robolectric gives each
// test a new app directory but keeps objects between tests of one sandbox: this test takes a sandbox of its own.
@Config(instrumentedPackages = ["online.lanvavex.app.debuglog"])
@RunWith(RobolectricTestRunner::class)
class DiagnosticLogTest {
    @Test
    fun theLogIsZippedAndOfferedToSendWithTheUsersDetails() {
        val server = startStandInBackend()
        try {
            signIn("anna@example.org", "secret1")
            markLoadingScreenRun()
            ApplicationDebugLogger.logLine("3DS authorization failed: declined")
            val log = File(RuntimeEnvironment.getApplication().filesDir, "debug_log.txt")
            waitOnMainThreadFor { log.exists() && log.length() > 0 }
            val screen = Robolectric.buildActivity(PromoActivity::class.java).setup().get()
            val sendLog = View(screen)
            PersonalDataUtils.setupSystemLog(screen, sendLog)

            sendLog.performClick()

            val email = startedBy(screen)
            val zip = File(RuntimeEnvironment.getApplication().cacheDir, "debug_log.zip")
            assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:support@example.com", "content://${BuildConfig.APPLICATION_ID}.file_provider/cache/debug_log.zip"),
                    listOf(email.action, email.dataString, email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()))
            assertEquals(listOf("debug_log.txt"), ZipFile(zip).fileHeaders.map { (it as FileHeader).fileName })
            val text = email.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
            assertEquals(listOf("Customer phone: +79990000001", "Customer name: Anna", "Attachment md5: ", JavaUtils.calculateMD5(zip)),
                    listOf(text[0], text[1], text[6], text[7]))
        } finally {
            server.stop()
        }
    }
}
