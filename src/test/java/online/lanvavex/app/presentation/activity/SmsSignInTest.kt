/*
 * Tests the SMS sign-in screens reached from LoadingActivity: phone entry with captcha, code
 * entry, resending, and the branches to sign-up or an account import. The backend issues the
 * captchas and SMS codes, and the test reads them back from it. Rx computation work runs on a
 * TestScheduler, while Android's main looper is idled separately, so each timed step must move on
 * its own clock. requestCode types the captcha answer, while one test delivers it through the push
 * relay instead.
 */
package online.lanvavex.app.presentation.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.ImportDialog
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService
import online.lanvavex.app.launch
import online.lanvavex.app.next
import online.lanvavex.app.dialogShowing
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInServer

/**
 * Sign-in by SMS code, from the screen the start routes to.
 */
@RunWith(RobolectricTestRunner::class)
class SmsSignInTest {
    private lateinit var server: StandInServer
    private val clock = TestScheduler()

    @Before
    fun startServer() {
        server = startStandInBackend()
        Preferences.firstRun = false
        // Timed Rx work on the computation scheduler waits for clock.advanceTimeBy, and
        // RxJavaPlugins.reset in @After removes the scheduler again.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun stopServer() {
        server.stop()
        RxJavaPlugins.reset()
    }

    private fun signInScreen(): SmsLoginActivity = next(launch(Intent(RuntimeEnvironment.getApplication(), LoadingActivity::class.java)))

    /**
     * Types the phone, answers the captcha the backend shows (no push brings its answer here) and
     * asks for the code.
     */
    private fun requestCode(phone: String): SmsVerificationActivity {
        val signIn = signInScreen()
        signIn.findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        signIn.findViewById<Button>(R.id.submitButton).performClick()
        waitOnMainThreadFor {
            // The captcha shows only after timed Rx work, so each poll advances the Rx clock by a
            // second.
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            signIn.findViewById<View>(R.id.captchaContainer).visibility == View.VISIBLE
        }
        signIn.findViewById<EditText>(R.id.captchaEditText).setText(server.captchaAnswers().single())
        signIn.findViewById<Button>(R.id.submitButton).performClick()
        return next(signIn)
    }

    private fun submitCode(screen: SmsVerificationActivity, code: String) {
        screen.findViewById<EditText>(R.id.editTextSmsCode).setText(code)
        screen.findViewById<Button>(R.id.submitButton).performClick()
    }

    @Test
    fun aMalformedPhoneCannotBeSent() {
        val signIn = signInScreen()
        val submit = signIn.findViewById<Button>(R.id.submitButton)
        signIn.findViewById<EditText>(R.id.phoneNumberEditText).setText("+7 999")
        // Idling the main looper runs the work posted by the text change before the button's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, submit.visibility)

        signIn.findViewById<EditText>(R.id.phoneNumberEditText).setText("+79990000001")
        shadowOf(Looper.getMainLooper()).idle()
        // The full number is reformatted with spaces and a dash-separated tail as it is typed.
        assertEquals("+7 999 000-00-01", signIn.findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        assertEquals(View.VISIBLE, submit.visibility)
    }

    @Test
    fun aPushedCaptchaAnswerAsksForTheCodeAndNoImageFollows() {
        val signIn = signInScreen()
        signIn.findViewById<EditText>(R.id.phoneNumberEditText).setText("+79990000001")
        signIn.findViewById<Button>(R.id.submitButton).performClick()
        // The relay has an observer only once the screen waits for the captcha, so the answer is
        // not pushed too early.
        waitOnMainThreadFor { LanvavexFirebaseMessagingService.captchaRelay.hasObservers() }
        LanvavexFirebaseMessagingService.captchaRelay.accept(server.captchaAnswers().single())
        // The pushed answer alone moves on to the code screen, with no captcha typed.
        assertEquals(SmsVerificationActivity::class.java.name, startedBy(signIn).component!!.className)

        // Three seconds on the Rx clock, then an idle main looper, and the captcha block must
        // still be hidden.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, signIn.findViewById<View>(R.id.captchaContainer).visibility)
    }

    @Test
    fun aClosedCodeScreenNoLongerTakesTheSms() {
        val verification = requestCode("+79990000001")
        // Takes the screen through pause, stop and destroy, as happens when it closes.
        with(InstrumentationRegistry.getInstrumentation()) {
            callActivityOnPause(verification)
            callActivityOnStop(verification)
            callActivityOnDestroy(verification)
        }
        try {
            // A consent Intent that arrives after the screen is gone must start nothing.
            SmsLoginActivity.consentIntentRelay.accept(NullableWrapper(Intent("consent")))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(verification).nextStartedActivity)
        } finally {
            // consentIntentRelay is reached through the class, so it outlives the screen. The
            // empty wrapper is sent even if the assertion fails, so later tests do not start from
            // this Intent.
            SmsLoginActivity.consentIntentRelay.accept(NullableWrapper())
        }
    }

    @Test
    fun theCodeFromTheSmsSignsInAndAWrongOneIsRefused() {
        val verification = requestCode("+79990000001")
        assertEquals("+7 999 000-00-01", verification.findViewById<TextView>(R.id.smsPhoneNumber).text.toString())
        val code = server.lastSmsCode("79990000001")

        // Any code other than the real one is wrong: "0000", or "1111" when "0000" is the real
        // code.
        submitCode(verification, if (code == "0000") "1111" else "0000")
        // The refusal comes as a dialog, which is dismissed so the real code can be entered.
        dialogShowing("The code is wrong. Please check it and try again.").dismiss()

        submitCode(verification, code)
        assertEquals(MapActivity::class.java.name, startedBy(verification).component!!.className)
    }

    @Test
    fun aNewCodeCanBeAskedForOnceTheWaitIsOver() {
        val verification = requestCode("+79990000001")
        val hint = verification.findViewById<TextView>(R.id.smsCodeHintMessage)
        val resend = verification.findViewById<Button>(R.id.buttonResendCode)
        // The countdown starts just under a minute, so the text reads between 00:50 and 00:59.
        assertTrue(hint.text.matches(Regex("You can ask for a new code in 00:5\\d")))
        assertEquals(View.GONE, resend.visibility)

        // Sixty seconds on the main looper end the countdown on screen. The server's clock is
        // moved as well, so it accepts a new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(View.VISIBLE, resend.visibility)
        server.advanceClock(60)
        resend.performClick()
        // The hint shows again once the new code has been sent, and lastSmsCode then returns that
        // newer code.
        waitOnMainThreadFor { hint.visibility == View.VISIBLE }
        submitCode(verification, server.lastSmsCode("79990000001"))
        assertEquals(MapActivity::class.java.name, startedBy(verification).component!!.className)
    }

    @Test
    fun aNewPhoneGoesOnToSignUp() {
        val verification = requestCode("+79990000077")
        submitCode(verification, server.lastSmsCode("79990000077"))
        // An unknown phone goes on to RegistrationActivity instead of the map.
        assertEquals(RegistrationActivity::class.java.name, startedBy(verification).component!!.className)
    }

    @Test
    fun aPartnersCustomerBringsTheAccountOver() {
        val verification = requestCode("+79990000010")
        verification.findViewById<EditText>(R.id.editTextSmsCode).setText(server.lastSmsCode("79990000010"))
        // The code is only typed, not submitted, and the import offer is shown directly with the
        // R.string.title_after text.
        verification.showDialogImport(verification.getString(R.string.title_after), false)
        shadowOf(Looper.getMainLooper()).idle()
        val offer = verification.supportFragmentManager.fragments.filterIsInstance<ImportDialog>().single()

        offer.requireView().findViewById<Button>(R.id.buttonInspectOk).performClick()

        // Accepting the offer starts two screens, and the two startedBy calls expect
        // RegistrationActivity first and MapActivity second.
        assertEquals(RegistrationActivity::class.java.name, startedBy(verification).component!!.className)
        assertEquals(MapActivity::class.java.name, startedBy(verification).component!!.className)
    }

    @Test
    fun theOfferStaysWhenThePhoneTurns() {
        // A new screen is built from the code screen's Intent, so it is set up for the same phone.
        val screen = Robolectric.buildActivity(SmsVerificationActivity::class.java, requestCode("+79990000010").intent).setup()
        screen.get().showDialogImport("Bring your account over?", false)
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the activity, as on rotation, must restore the ImportDialog fragment with its
        // subtitle. single() also checks that no second copy appears.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val offer = screen.get().supportFragmentManager.fragments.filterIsInstance<ImportDialog>().single()
        assertEquals("Bring your account over?", offer.requireView().findViewById<TextView>(R.id.subtitle).text.toString())

        offer.requireView().findViewById<Button>(R.id.buttonInspectOk).performClick()
        // The restored offer still works, and accepting it starts RegistrationActivity.
        assertEquals(RegistrationActivity::class.java.name, startedBy(screen.get()).component!!.className)
    }
}
