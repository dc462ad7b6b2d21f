/*
 * Signs up new phones through the sign-in screens and then either the form or the chat, against a
 * local backend. Rx computation work runs on a TestScheduler, so timed steps move only when the
 * test advances it. signUpScreen steps that clock a second at a time until the captcha appears.
 * Camera screens cannot shoot here, so cameraTakes checks the camera's title and feeds photos back
 * as the activity result. Each test ends by checking what the backend stored.
 */
package online.lanvavex.app.presentation.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.photo
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.ShadowWebContentsDebugging
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.dialogShowing
import online.lanvavex.app.launch
import online.lanvavex.app.next
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.textsOf
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.StandInServer

/**
 * Sign-up of a new phone: by the form with document photos, or by the questionnaire chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebContentsDebugging::class])
class RegistrationTest {
    private lateinit var server: StandInServer
    private val clock = TestScheduler()

    @Before
    fun startServer() {
        server = startStandInBackend()
        Preferences.firstRun = false
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun stopServer() {
        // Sets back the flags the tests change: the chat off and the app's own card form on.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("androidSignupChat" to false, "cpApi" to true))
        server.stop()
        // RxJavaPlugins is global, so without the reset the TestScheduler would stay installed
        // after this class.
        RxJavaPlugins.reset()
    }

    /**
     * A new phone confirmed with its SMS code on the sign-in screens; the screen they go on to.
     */
    private fun <T : Activity> signUpScreen(phone: String): T {
        // T is fixed by the caller's declared type, for example RegistrationActivity for the form
        // or ChatRegistrationActivity for the chat.
        val signIn: SmsLoginActivity = next(launch(Intent(RuntimeEnvironment.getApplication(), LoadingActivity::class.java)))
        signIn.findViewById<EditText>(R.id.phoneNumberEditText).setText("+$phone")
        signIn.findViewById<Button>(R.id.submitButton).performClick()
        waitOnMainThreadFor {
            // Each poll moves the Rx clock one second so the delayed captcha step can run, and the
            // loop ends once the captcha is visible.
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            signIn.findViewById<View>(R.id.captchaContainer).visibility == View.VISIBLE
        }
        // single() requires that exactly one captcha has been issued on the server.
        signIn.findViewById<EditText>(R.id.captchaEditText).setText(server.captchaAnswers().single())
        signIn.findViewById<Button>(R.id.submitButton).performClick()
        val verification: SmsVerificationActivity = next(signIn)
        verification.findViewById<EditText>(R.id.editTextSmsCode).setText(server.lastSmsCode(phone))
        verification.findViewById<Button>(R.id.submitButton).performClick()
        return next(verification)
    }

    /**
     * The camera screen the activity opened shows its first shot; it hands back the photos taken
     * (a real camera can't take them here).
     */
    private fun cameraTakes(activity: Activity, title: String, vararg parts: String) {
        val request = startedBy(activity)
        val camera: RegistrationCameraActivity = launch(request)
        assertEquals(title, camera.findViewById<TextView>(R.id.registrationCameraTitle).text.toString())
        // One photo per part, each labelled with the title and the part, for example "Passport
        // selfie".
        val photos = parts.map { BackendServiceKt.ImageData(it, photo("$title $it")) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                Intent().putExtra(RegistrationCameraActivity.KEY_RESULT, RegistrationCameraActivity.RegistrationResult(photos)))
    }

    @Test
    fun theFormSignsUpWithDocumentPhotosAndOffersACard() {
        val form: RegistrationActivity = signUpScreen("79990000077")
        // The done button gets its listener only once the form is ready, so a click before that
        // would do nothing.
        waitOnMainThreadFor { form.findViewById<View>(R.id.doneButton).hasOnClickListeners() }
        fun field(id: Int) = form.findViewById<TextInputLayout>(id)
        field(R.id.surnameInputLayout).editText!!.setText("Doe")
        field(R.id.nameInputLayout).editText!!.setText("Dana")
        field(R.id.emailInputLayout).editText!!.setText("dana.example.com")
        listOf(R.id.olderThanCheckBox, R.id.drivingExperienceCheckBox, R.id.termOfUseCheckBox, R.id.contractAgreeCheckBox,
                R.id.personalDataAgreeCheckBox).forEach { form.findViewById<CompoundButton>(it).isChecked = true }
        form.findViewById<View>(R.id.doneButton).performClick()
        // An address without "@" is refused with this error while the documents are still empty.
        assertEquals("Enter a valid e-mail", field(R.id.emailInputLayout).error)

        field(R.id.emailInputLayout).editText!!.setText("dana@example.com")
        // Each button opens the camera, whose title must match the string paired with it. One
        // empty part per button gives five photos, the count checked after submitting.
        mapOf(R.id.passportFirstPage to R.string.registration_itentity_front, R.id.passportRegistrationPage to R.string.registration_identity_back,
                R.id.driveLicenseFront to R.string.registration_license_front, R.id.driveLicenseBack to R.string.registration_license_back,
                R.id.selfieDriveLicense to R.string.registration_selfie).forEach { (button, title) ->
            form.findViewById<View>(button).performClick()
            cameraTakes(form, form.getString(title), "")
        }
        form.findViewById<View>(R.id.doneButton).performClick()

        // with the app's own card form off, the bank's card page opens (after the location permission requests),
        // closed to a remote debugger
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("cpApi" to false))
        dialogShowing(form.getString(R.string.attach_card_dialog_message)).findViewById<View>(R.id.dialog_ok).performClick()
        assertEquals(5, server.documents("79990000077").size)
        // Skips Intents with no component, such as the permission requests, and launches the first
        // explicit one, which must be the web card page.
        assertEquals(AttachBankCardWebViewActivity::class.java, launch<Activity>(generateSequence { startedBy(form) }.first { it.component != null }).javaClass)
        assertFalse(ShadowWebContentsDebugging.enabled)
    }

    @Test
    fun theChatAsksStepByStepAndEndsOnTheMap() {
        Injector.getInstance().provideConfigComponent().configRepository
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("androidSignupChat" to true, "useNextAppSignupScreen" to false))
        // CAMERA is granted up front, so the photo step reaches the camera screen without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val chat: ChatRegistrationActivity = signUpScreen("79990000078")
        val list = chat.findViewById<RecyclerView>(R.id.registrationRecycler)
        fun shown(text: String): View {
            var found: View? = null
            waitOnMainThreadFor {
                list.measure(0, 0)
                // A tall layout area lets every message in the conversation become a child, so
                // none is missed for being off-screen.
                list.layout(0, 0, 1000, 10000)
                // Looks at each row and its direct children and keeps the last TextView with
                // exactly this text, so repeated text resolves to the newest message.
                found = (0 until list.childCount).map { list.getChildAt(it) }.flatMap { item ->
                    if (item is android.view.ViewGroup) (0 until item.childCount).map { item.getChildAt(it) } + item else listOf(item)
                }.lastOrNull { it is TextView && it.text.toString() == text }
                found != null
            }
            return found!!
        }
        fun type(question: String, answer: String) {
            shown(question)
            // The input field appears only after the question, so typing waits until it is
            // visible.
            waitOnMainThreadFor { chat.findViewById<View>(R.id.registrationField).visibility == View.VISIBLE }
            chat.findViewById<EditText>(R.id.registrationEditText).setText(answer)
            chat.findViewById<View>(R.id.btnSend).performClick()
        }

        shown("Let's go").performClick()
        type("What is your first name?", "Dana")
        type("And your surname?", "Doe")
        type("Your e-mail, for receipts:", "dana@example.com")
        type("Your date of birth (dd.mm.yyyy)?", "01.02.1990")
        shown(chat.getString(R.string.registration_chat_photo_button)).performClick()
        // The chat asks for all three parts in one camera session titled "Passport".
        cameraTakes(chat, "Passport", "passport", "driversLicense", "selfie")
        shown("Send").performClick()
        val conversation = textsOf(list)
        assertTrue(conversation.containsAll(listOf("Dana", "Doe", "dana@example.com", "01.02.1990", "All set. Send your application?")))
        shown("Start driving").performClick()

        assertEquals(MapActivity::class.java.name, startedBy(chat).component!!.className)
        // The backend keys the stored photos by the part names given to cameraTakes.
        assertEquals(setOf("passport", "driversLicense", "selfie"), server.documents("79990000078").keys)
        val answered = (chat.backendService.signupConversation.blockingGet() as BackendServiceKt.Result.Success<ChatRegistrationResponse>)
                .response.steps.map { it.answer?.answered }
        // One answer per step, in order: the start, four typed answers, the photos, the submission
        // and the start of driving.
        assertEquals(listOf("go", "Dana", "Doe", "dana@example.com", "01.02.1990", "photos", "submit", "start"), answered)
    }
}
