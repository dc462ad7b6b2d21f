/*
 * Tests the login-and-password sign-in screen against a StandInServer. Each test first runs
 * `LoadingActivity` and takes the activity it starts. This clears Robolectric's shared queue of
 * started activities, so a later `startedBy(screen)` sees only what the login screen starts. A
 * wrong password brings up an error dialog. The right one starts `MapActivity` and stores the
 * credentials. The second test checks that input is checked before anything is sent.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import online.lanvavex.app.dialogShowing
import online.lanvavex.app.launch
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.StandInServer

/**
 * Sign-in by login and password, the screen of operators whose branding asks for it.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginActivityTest {
    /**
     * A new server for each test; it is stopped in `stopServer` even when a test fails.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun theRightPasswordSignsInAndAWrongOneIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        // The loading screen runs first, as in the app, and its started intent is taken off the
        // queue here.
        startedBy(launch<LoadingActivity>(Intent(app, LoadingActivity::class.java)))
        val screen = launch<PasswordLoginActivity>(Intent(app, PasswordLoginActivity::class.java))
        val submit = screen.findViewById<Button>(R.id.submitButton)
        screen.findViewById<EditText>(R.id.loginEditText).setText("anna@example.org")
        screen.findViewById<EditText>(R.id.passwordEditText).setText("secret2")
        submit.performClick()
        // The dialog is dismissed so the second attempt starts with no error dialog showing.
        dialogShowing("Wrong login or password.").dismiss()

        screen.findViewById<EditText>(R.id.passwordEditText).setText("secret1")
        submit.performClick()

        // A correct password leads to the map screen.
        assertEquals(MapActivity::class.java.name, startedBy(screen).component!!.className)
        val settings = Injector.getInstance().provideApplicationComponent().userSettingsRepository
        // After sign-in, the login and password are stored in user settings exactly as typed.
        assertEquals("anna@example.org" to "secret1", settings.email to settings.password)
    }

    @Test
    fun onlyAnEmailOrPhoneAndAPasswordCanBeSent() {
        val app = RuntimeEnvironment.getApplication()
        startedBy(launch<LoadingActivity>(Intent(app, LoadingActivity::class.java)))
        val screen = launch<PasswordLoginActivity>(Intent(app, PasswordLoginActivity::class.java))
        screen.findViewById<EditText>(R.id.loginEditText).setText("anna")
        screen.findViewById<EditText>(R.id.passwordEditText).setText("secret1")
        // "anna" is neither an email nor a phone number, so the submit button stays disabled even
        // with a valid password.
        assertFalse(screen.findViewById<Button>(R.id.submitButton).isEnabled)

        screen.findViewById<EditText>(R.id.loginEditText).setText("+79990000001")
        screen.findViewById<EditText>(R.id.passwordEditText).setText("short")
        // A phone login is accepted, but a five-character password is refused with the dialog
        // below when submit is pressed.
        screen.findViewById<Button>(R.id.submitButton).performClick()
        dialogShowing("Please enter your login and a password of 6 characters or more.")
    }
}
