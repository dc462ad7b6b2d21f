/*
 * Checks the drawer's "Send the app log" entry from start to end. A line is logged, and the test
 * waits until the logger has written `debug_log.txt`. It then signs in, opens the drawer and
 * clicks the header entry. The email intent is checked for its action, recipient, attachment URI,
 * archive contents and body lines, including an MD5 of the zip worked out the same way the app
 * does.
 */
package online.lanvavex.app

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import java.io.File
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader
import online.lanvavex.app.Activities.openMap
import online.lanvavex.app.utils.JavaUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The logger keeps the files directory of the first app it serves, as one app process has one. Robolectric gives each
// test a new app directory but keeps objects between tests of one sandbox: this test takes a sandbox of its own.
@Config(instrumentedPackages = ["online.lanvavex.app.debuglog"])
@RunWith(RobolectricTestRunner::class)
class DiagnosticLogTest {
    @Test
    fun theDrawersSendLogEntryZipsTheLogAndOffersItWithTheUsersDetails() {
        val server = startStandInBackend()
        try {
            // This is called before the map is opened, as the other map tests also do.
            markLoadingScreenRun()
            ApplicationDebugLogger.logLine("3DS authorization failed: declined")
            val log = File(RuntimeEnvironment.getApplication().filesDir, "debug_log.txt")
            // The logger writes to the file asynchronously, so the test waits until the file
            // exists and is not empty.
            waitOnMainThreadFor { log.exists() && log.length() > 0 }
            val map = openMap("anna@example.org", "secret1")
            // The header entry is only shown with the drawer open.
            map._DrawerLayout.openDrawer(Gravity.START)
            val sendLog = map.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            assertEquals("Send the app log", (sendLog as TextView).text.toString())
            assertEquals(View.VISIBLE, sendLog.visibility)

            sendLog.performClick()

            val email = startedBy(map)
            val zip = File(RuntimeEnvironment.getApplication().cacheDir, "debug_log.zip")
            // The zip is shared through the app's file provider as a content URI of the cache
            // copy.
            assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:support@example.com", "content://${BuildConfig.APPLICATION_ID}.file_provider/cache/debug_log.zip"),
                    listOf(email.action, email.dataString, email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()))
            // The archive holds only the log file.
            assertEquals(listOf("debug_log.txt"), ZipFile(zip).fileHeaders.map { (it as FileHeader).fileName })
            val text = email.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
            assertEquals(listOf("Customer phone: +79990000001", "Customer name: Anna", "Attachment md5: ", JavaUtils.calculateMD5(zip)),
                    listOf(text[0], text[1], text[6], text[7]))
        } finally {
            server.stop()
        }
    }
}
