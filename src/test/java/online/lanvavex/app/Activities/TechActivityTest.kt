/*
 * Checks that pointing the app at another backend from the tech screen signs the user out of the
 * old one. The user signs in by SMS against `server`, using the code that server recorded. The
 * test then confirms that the server reports the session as logged in and that loading leads to
 * the map. The tech screen then gets `other`'s address and applies it. The test expects `server`
 * to report the session as logged out, both the settings and the config to hold the new address,
 * and the next loading screen to lead to SMS login.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import java.net.HttpURLConnection
import java.net.URL
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.launch
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.StandInServer

/**
 * The tech screen: another backend, and signing out on the way.
 */
@RunWith(RobolectricTestRunner::class)
class TechActivityTest {
    private lateinit var server: StandInServer
    /**
     * A second server on a free port (port 0), used only as the address to switch to.
     */
    private lateinit var other: StandInServer

    @Before
    fun startServers() {
        server = startStandInBackend()
        other = StandInServer.start(0)
    }

    @After
    fun stopServers() {
        server.stop()
        other.stop()
    }

    private fun userInfo(sessionId: String): String {
        // This asks the old server directly, with the session cookie, whether it still counts the
        // session as logged in; it does not go through the app.
        val connection = URL(server.baseUrl() + "/profile/userinfo").openConnection() as HttpURLConnection
        connection.setRequestProperty("Cookie", "sessid=$sessionId")
        return connection.inputStream.bufferedReader().readText()
    }

    @Test
    fun applyingAnotherServerSignsOutAndStartsAgainstIt() {
        val api = Injector.getInstance().provideConfigComponent().backendService
        answerOf<SmsToken> { api.requestSmsToken("79990000001", null, it) }
        // The SMS code is read back from the server that was asked to send it.
        answerOf<SessionData> { api.smsSignIn("79990000001", server.lastSmsCode("79990000001"), it) }
        val settings = Injector.getInstance().provideApplicationComponent().userSettingsRepository
        val session = settings.sessionId
        assertTrue(userInfo(session).contains("\"isLoggedIn\":true"))
        val app = RuntimeEnvironment.getApplication()
        // Once signed in, loading goes straight to the map.
        assertEquals(MapActivity::class.java.name, startedBy(launch<LoadingActivity>(Intent(app, LoadingActivity::class.java))).component!!.className)

        val tech = launch<TechActivity>(Intent(app, TechActivity::class.java))
        // tech mode is on, so the servers can be chosen at once
        assertTrue(tech.findViewById<View>(R.id.radioServerUrlLocal).isEnabled)
        assertTrue(tech.findViewById<View>(R.id.radioServerUrlTestLanvaVex).isEnabled)
        // Turning the switch off and then on makes it end up checked while its change listener
        // still sees a change to on.
        tech.findViewById<Switch>(R.id.techModeSwitch).apply { isChecked = false; isChecked = true }
        tech.findViewById<EditText>(R.id.textServerUrl).setText(other.baseUrl())
        tech.findViewById<Button>(R.id.apply).performClick()

        // Applying the new address ends the session on the old server; this is seen only from the
        // server's side, so the test waits for it.
        waitOnMainThreadFor { userInfo(session).contains("\"isLoggedIn\":false") }
        assertEquals(other.baseUrl(), settings.techBaseUrl)
        assertEquals(other.baseUrl(), Injector.getInstance().provideConfigComponent().configRepository.baseUrl)
        // The screen the tech screen starts is launched as loading; with no session it sends the
        // user to SMS login.
        val loading = launch<LoadingActivity>(startedBy(tech))
        assertEquals(SmsLoginActivity::class.java.name, startedBy(loading).component!!.className)
    }
}
