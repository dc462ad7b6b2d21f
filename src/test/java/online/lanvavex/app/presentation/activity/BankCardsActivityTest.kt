/*
 * Drives the bank-cards screen against a local backend, and reads that backend's state over its
 * own HTTP calls. @Before signs the user in through the REST API. Helpers then add cards, run up a
 * debt or refresh the session through the same API. Each test compares the rows the RecyclerView
 * shows with the cards the server lists. Both sides become the same strings, the last four digits
 * plus "*" for the default card, so one list comparison covers order, numbers and the default
 * mark. The cpApi remote-config flag selects the card form, and @After sets it back to false.
 */
package online.lanvavex.app.presentation.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import online.lanvavex.app.AttachBankCardActivity
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.StandInServer

@RunWith(RobolectricTestRunner::class)
class BankCardsActivityTest {
    private lateinit var server: StandInServer
    /**
     * A getter runs on each use, so every call goes to whatever backendService the injector holds
     * at that moment.
     */
    private val restApi get() = Injector.getInstance().provideConfigComponent().backendService

    @Before
    fun startServer() {
        server = startStandInBackend()
        markLoadingScreenRun()
        // Asks for an SMS token, then signs in with the code the server last sent to ANNA. This
        // goes through the API alone, so each test starts signed in without the sign-in screens.
        answerOf<SmsToken> { restApi.requestSmsToken(ANNA, null, it) }
        answerOf<SessionData> { restApi.smsSignIn(ANNA, server.lastSmsCode(ANNA), it) }
    }

    @After
    fun stopServer() {
        server.stop()
        // openCardForm switches cpApi on, and resetting the default here keeps later tests on the
        // other card path.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("cpApi" to false))
    }

    /** The backend's state, read as the signed-in user. */
    private fun backend(method: String, path: String): JsonObject {
        val sessionId = Injector.getInstance().provideApplicationComponent().userSettingsRepository.sessionId
        // The app's session id goes in the sessid cookie, so the server answers for the same user
        // as the app. OkHttp refuses a body on GET and requires one on POST, hence null for GET
        // and an empty body otherwise.
        val request = Request.Builder().url(server.baseUrl() + path).header("Cookie", "sessid=$sessionId")
            .method(method, if (method == "GET") null else RequestBody.create(null, "")).build()
        OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    private fun serverCards() = backend("GET", "/profile/cards")["cards"].asJsonArray.map {
        // Each card becomes its last four digits, plus "*" when it is the default. For example, a
        // default card ending in 4242 gives "4242*", the same form shownCards builds from the
        // screen.
        it.asJsonObject["mBankCardNumber"].asString.takeLast(4) + if (it.asJsonObject["mIsDefaultCard"].asBoolean) "*" else ""
    }

    private fun balance() = backend("GET", "/profile/userinfo")["user"].asJsonObject["customersBalance"].asDouble

    private fun addCard(digits: String) {
        // The card string carries the first six and last four digits of the number, so
        // "4242424242424242" puts ";424242;4242;" in the middle. The cast fails unless the backend
        // answers Result.Success. Its 3-D Secure redirect is posted straight back, so the card is
        // attached without any page.
        val redirect = (restApi.addBankCard(CardBody(" ", "stand-in;${digits.take(6)};${digits.takeLast(4)};1230")).blockingGet()
                as Result.Success).response.redirect3DS
        restApi.post3Ds(Post3DsBody(redirect.md, redirect.paReq)).blockingGet()
    }

    /** A booking kept past its free time and cancelled with no card to pay it. */
    private fun runUpDebt() {
        val carId = backend("GET", "/api/cars")["cars"].asJsonArray[0].asJsonObject["id"].asString
        backend("POST", "/api/book/$carId")
        // The server clock moves an hour forward between booking and cancelling, so the
        // cancellation comes after the free time.
        server.advanceClock(3600)
        backend("POST", "/api/order/cancel")
    }

    /** The session as the app keeps it, so that the screen sees the user's balance. */
    private fun refreshSession() {
        var done = false
        // Only onSuccess sets done. A logout or unavailable data leaves the flag false, so only a
        // successful refresh satisfies the wait below.
        Injector.getInstance().provideSessionComponent().sessionRepository.refreshUserData(object : SessionRepository.RefreshCallback {
            override fun onSuccess(sessionData: SessionData) {
                done = true
            }

            override fun onLoggedOut() {}

            override fun onDataNotAvailable(retry: Boolean) {}
        })
        waitOnMainThreadFor { done }
    }

    private fun openBankCards(): BankCardsActivity {
        refreshSession()
        val activity = Robolectric.buildActivity(BankCardsActivity::class.java).setup().get()
        // The loading indicator going GONE marks the first card load as finished, so callers can
        // read rows at once.
        waitOnMainThreadFor { activity.findViewById<View>(R.id.loadingIndicator).visibility == View.GONE }
        return activity
    }

    private fun BankCardsActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.bankCardsList)
        // The RecyclerView binds no rows until it is measured and laid out. Without this step,
        // findViewHolderForAdapterPosition returns null and the !! throws. The 480 by 800 area
        // gives room for the rows these tests use.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun BankCardsActivity.shownCards(): List<String> = (0 until findViewById<RecyclerView>(R.id.bankCardsList).adapter!!.itemCount).map {
        val row = row(it)
        // Built the same way as serverCards, with the default mark read from the visibility of the
        // bankCardDefault view.
        row.findViewById<TextView>(R.id.bankCardNumber).text.takeLast(4).toString() +
                if (row.findViewById<View>(R.id.bankCardDefault).visibility == View.VISIBLE) "*" else ""
    }

    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theUserSeesTheirCardsMakesOneDefaultAndRemovesOne() {
        addCard("4242424242424242")
        addCard("5555555555554444")
        val activity = openBankCards()
        // The first card added becomes the default, so the second one has no mark.
        assertEquals(listOf("4242*", "4444"), activity.shownCards())
        // the Google Pay stand-in is never ready to pay
        assertEquals(View.GONE, activity.findViewById<View>(R.id.gPayButton).visibility)

        // Tapping a row that is not the default asks to make it the default. After confirming,
        // both the screen and the server show the mark moved to 4444.
        activity.row(1).performClick()
        confirmLatestDialog()
        waitOnMainThreadFor { activity.shownCards() == listOf("4242", "4444*") }
        assertEquals(listOf("4242", "4444*"), serverCards())

        // The first row is no longer the default, and removing it leaves only 4444, still marked.
        activity.row(0).findViewById<View>(R.id.bankCardRemove).performClick()
        confirmLatestDialog()
        waitOnMainThreadFor { activity.shownCards() == listOf("4444*") }
        assertEquals(listOf("4444*"), serverCards())
    }

    @Test
    fun theUserPaysTheirDebt() {
        runUpDebt()
        addCard("4242424242424242")
        val activity = openBankCards()
        val payDebt = activity.findViewById<View>(R.id.payDebtContainer)
        // The debt run up before opening the screen makes the pay-debt block visible.
        assertEquals(View.VISIBLE, payDebt.visibility)

        activity.findViewById<View>(R.id.toRepayButton).performClick()
        waitOnMainThreadFor { payDebt.visibility == View.GONE }
        assertEquals("The debt is paid", ShadowToast.getTextOfLatestToast())
        // The balance must be exactly 0.0 with no tolerance, so the repayment cleared all of it.
        assertEquals(0.0, balance(), 0.0)
    }

    /** The add button opens the card form (cpApi), as the user's tap does. */
    private fun openCardForm(activity: BankCardsActivity): Pair<Intent, AttachBankCardActivity> {
        // cpApi is switched on before the tap, so the add button starts AttachBankCardActivity for
        // a result. The form is then built from that same Intent, which the caller later passes to
        // receiveResult.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("cpApi" to true))
        activity.findViewById<View>(R.id.addCardButton).performClick()
        waitOnMainThreadFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AttachBankCardActivity::class.java.name, started.intent.component!!.className)
        return started.intent to Robolectric.buildActivity(AttachBankCardActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun theUserAttachesACardThroughTheFormAfterABadNumberAndExpiry() {
        val activity = openBankCards()
        // With no card attached, the warning block is visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.warningMessageContainer).visibility)

        val (intent, form) = openCardForm(activity)
        val number = form.findViewById<EditText>(R.id.attachBankCardNumber)
        val expiration = form.findViewById<EditText>(R.id.attachBankCardExpiration)
        number.setText("4242424242424241")
        expiration.setText("1399")
        form.findViewById<EditText>(R.id.attachBankCardCvv).setText("123")
        form.findViewById<View>(R.id.attachBankCardButton).performClick()
        // Neither input is accepted, and the backend still lists no cards, so nothing was sent.
        assertEquals("Please enter the 16 digits of the card", number.error)
        assertEquals("Please enter a valid date", expiration.error)
        assertEquals(listOf<String>(), serverCards())

        number.setText("4242424242424242")
        expiration.setText("1230")
        // The number's error clears as soon as the number is retyped, before any new tap.
        assertNull(number.error)
        form.findViewById<View>(R.id.attachBankCardButton).performClick()
        // The 3-D Secure step is a fragment tagged "3ds", and its view must exist before its
        // confirm button can be clicked.
        waitOnMainThreadFor { form.fragmentManager.findFragmentByTag("3ds")?.view != null }
        form.fragmentManager.findFragmentByTag("3ds").view!!.findViewById<View>(R.id.three_ds_confirm).performClick()
        waitOnMainThreadFor { form.isFinishing }
        assertEquals(999, shadowOf(form).resultCode)
        assertEquals(listOf("4242*"), serverCards())

        // Hands the form's result back to the cards screen with the Intent it started, after which
        // the screen loads the cards again.
        shadowOf(activity).receiveResult(intent, 999, null)
        waitOnMainThreadFor { activity.findViewById<View>(R.id.loadingIndicator).visibility == View.GONE }
        assertEquals(listOf("4242*"), activity.shownCards())
    }

    @Test
    fun aCardAlreadyAttachedIsReportedAndTheFormCloses() {
        addCard("4242424242424242")
        val (intent, _) = openCardForm(openBankCards())
        // the form reads publicId at the end of the page address too
        intent.putExtra("paymentPageUri", intent.getStringExtra("paymentPageUri")!!.replace(Regex("publicId=([^&]+)&(.*)"), "$2&publicId=$1"))
        val form = Robolectric.buildActivity(AttachBankCardActivity::class.java, intent).setup().get()
        form.findViewById<EditText>(R.id.attachBankCardNumber).setText("4242424242424242")
        form.findViewById<EditText>(R.id.attachBankCardExpiration).setText("1230")
        form.findViewById<EditText>(R.id.attachBankCardCvv).setText("123")
        form.findViewById<View>(R.id.attachBankCardButton).performClick()
        waitOnMainThreadFor { form.isFinishing }
        // The number matches the card added before, so the form shows the toast and finishes with
        // the same result code as a success.
        assertEquals("This card is already added", ShadowToast.getTextOfLatestToast())
        assertEquals(999, shadowOf(form).resultCode)
    }

    @Test
    fun refusalsShowTheBackendsMessageAndKeepTheScreen() {
        runUpDebt()
        val activity = openBankCards()
        activity.findViewById<View>(R.id.toRepayButton).performClick()
        // With a debt but no card, repaying is refused with the backend's message, and the
        // pay-debt block stays.
        waitOnMainThreadFor { ShadowToast.getTextOfLatestToast() == "Add a bank card first" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payDebtContainer).visibility)

        addCard("4242424242424242")
        // A new screen is opened so it loads the card just added. Removing that only card is
        // refused while the debt remains.
        val again = openBankCards()
        again.row(0).findViewById<View>(R.id.bankCardRemove).performClick()
        confirmLatestDialog()
        waitOnMainThreadFor { ShadowToast.getTextOfLatestToast() == "Keep a card while you ride or owe" }
        assertEquals(listOf("4242*"), again.shownCards())
        assertEquals(listOf("4242*"), serverCards())
    }

    @Test
    fun aDefaultCardIsNotOfferedAsDefaultAgain() {
        addCard("4242424242424242")
        val activity = openBankCards()
        activity.row(0).performClick()
        // Tapping the default row only shows a toast, and no confirmation dialog is created at
        // all.
        assertEquals("This card is already the default", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun cardsThatCannotBeLoadedShowTheErrorWithoutTheAddButton() {
        refreshSession()
        // The session is refreshed while the server is still up, so after it stops only the card
        // request fails.
        server.stop()
        val activity = Robolectric.buildActivity(BankCardsActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.warningMessage)
        waitOnMainThreadFor { message.text == "Could not load your cards" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.addCardButton).visibility)
    }

    companion object {
        private const val ANNA = "79990000001"
    }
}
