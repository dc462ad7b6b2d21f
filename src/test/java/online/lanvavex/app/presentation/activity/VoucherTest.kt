/*
 * Signs in against the server started in setup, opens VoucherActivity through activate, and checks
 * two things: what the screen shows, and the bonus the server then holds for the account. A test
 * therefore fails if a credit reaches only the UI.
 */
package online.lanvavex.app.presentation.activity

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import online.lanvavex.app.R
import online.lanvavex.app.dialogShowing
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.signIn
import online.lanvavex.app.startStandInBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInServer

@RunWith(RobolectricTestRunner::class)
class VoucherTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
        signIn("anna@example.org", "secret1")
        // Marks the loading screen as run. Without this, a screen opened directly can finish at
        // once and hand over to LoadingActivity, as the radar tests show.
        markLoadingScreenRun()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun activate(code: String): VoucherActivity {
        val screen = Robolectric.buildActivity(VoucherActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.voucherEditText).setText(code)
        // The code is typed before the tap, so the button acts on the text already in the field.
        screen.findViewById<View>(R.id.activateVoucherButton).performClick()
        return screen
    }

    @Test
    fun aVoucherCodeCreditsTheServersBonus() {
        activate("123456789")

        dialogShowing("500 bonuses have been credited to your account.")
        assertEquals(500.0, server.bonus("79990000001"), 0.0)
    }

    @Test
    fun aWrongOrIncompleteCodeShowsItsError() {
        activate("111222333")
        dialogShowing("Wrong voucher code")

        // Five digits fail the nine-digit rule, and the error is shown on the input layout, not in
        // a dialog.
        val screen = activate("12345")
        assertEquals("Enter all nine digits of the code", screen.findViewById<TextInputLayout>(R.id.voucherInputLayout).error.toString())
        // A bonus of 0.0 shows that neither the unknown code nor the five-digit one credited
        // anything.
        assertEquals(0.0, server.bonus("79990000001"), 0.0)
    }
}
