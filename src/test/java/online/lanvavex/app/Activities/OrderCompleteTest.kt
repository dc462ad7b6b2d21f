/*
 * Checks the end-of-ride summary screen against a ride driven through the real API on a
 * StandInServer. `finishedRide` signs in, books car-1, moves it to drive, advances the server
 * clock, parks it and finishes it, then maps the server's finish reply into a `RentReport`.
 * `summaryOf` fully starts `OrderCompleteActivity` from that report and returns its controller, so
 * a test can drive the later lifecycle. The first test reads the figures and the share intent. The
 * second opens the same report three times and expects the rate prompt only on the third.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.presentation.activity.RateAppDialog
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.signInWithBranding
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
import standin.backend.StandInServer

/**
 * Anna, signed in with the operator's branding loaded, rides car-1 for nine and a half minutes, parks
 * a kilometre north in the centre's rent-end zone and ends the ride there; the server's finish reply.
 */
fun finishedRide(server: StandInServer): RentReport {
    // Signing in comes first so the API calls below carry a session; the steps after it must run
    // in this order: book, drive, park, finish.
    signInWithBranding("anna@example.org", "secret1")
    val restApi = Injector.getInstance().provideApplicationComponent().restApi
    book("car-1")
    restApi.changeOrderState("drive", "car-1", null).blockingGet()
    // The server's clock moves 570 seconds (nine and a half minutes) between drive and park, so
    // the report carries drive time; the summary shows it as "10 min".
    server.advanceClock(570)
    // Parking at this point, north of where the ride starts, gives the "1.0 km" distance checked
    // later.
    restApi.changeOrderState("park", "car-1", Coordinates(55.7621, 37.616)).blockingGet()
    // If the finish call fails, the cast to `Result.Success` throws here, before any screen is
    // built.
    return RentReport.map((restApi.finishOrder("car-1", null).blockingGet() as Result.Success).response)
}

@RunWith(RobolectricTestRunner::class)
class OrderCompleteTest {
    /**
     * Each test gets a fresh server from `startServer` and stops it in `stopServer`.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
        markLoadingScreenRun()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * `setup()` takes the activity through create, start and resume; the controller is returned
     * rather than the activity so the rate test can pause, stop and destroy each copy.
     */
    private fun summaryOf(report: RentReport) =
            Robolectric.buildActivity(OrderCompleteActivity::class.java, OrderCompleteActivity.newIntent(report)).setup()

    @Test
    fun theSummaryShowsTheServersReportAndSharesThePromoCode() {
        val summary = summaryOf(finishedRide(server)).get()

        // The expected strings and the view ids pair up by position, so a new field must be added
        // at the same index in both lists.
        assertEquals(listOf("1.0 km", "10 min", "10 min", "90.0 ₽", "0 min", "0.0 ₽", "90.0 ₽"),
                listOf(R.id.orderCompleteTotalDistance, R.id.orderCompleteTotalTime, R.id.orderCompleteDriveTime,
                        R.id.orderCompleteDrivePrice, R.id.orderCompleteParkTime, R.id.orderCompleteParkPrice,
                        R.id.textRentTotalCost).map { summary.findViewById<TextView>(it).text.toString() })
        // With no overrun in this report, the overrun price row stays hidden.
        assertEquals(View.GONE, summary.findViewById<View>(R.id.orderCompleteOverrunPrice).visibility)
        // The first summary of a report must not bring up the rate prompt.
        assertNull(summary.supportFragmentManager.findFragmentByTag(RateAppDialog.TAG))

        summary.findViewById<View>(R.id.orderCompleteShare).performClick()
        // Sharing goes through a chooser, so the share intent itself is the chooser's
        // `EXTRA_INTENT`.
        val chooser = shadowOf(summary).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The promo code comes from the session's user data, so the test does not copy a fixed
        // value into the expected text.
        val promoCode = Injector.getInstance().provideSessionComponent().sessionRepository.userData!!.promoCode
        assertEquals("Ride with me! Sign up with my promo code $promoCode at ${Constants.getPromoUrl(summary.resources)} and get 300 bonuses.", text)
    }

    @Test
    fun theRateAppPromptComesOnTheConfigsPeriodAndRatingOpensTheStore() {
        val report = finishedRide(server)
        // Each summary is closed and then destroyed, so the next one is a separate showing;
        // neither of the first two may show the prompt.
        repeat(2) {
            val summary = summaryOf(report)
            assertNull(summary.get().supportFragmentManager.findFragmentByTag(RateAppDialog.TAG))
            summary.get().findViewById<View>(R.id.buttonCloseReport).performClick()
            summary.pause().stop().destroy()
        }

        val third = summaryOf(report).get()
        // The prompt is added after setup has finished, so the test waits for its fragment tag.
        waitOnMainThreadFor { third.supportFragmentManager.findFragmentByTag(RateAppDialog.TAG) != null }
        val prompt = third.supportFragmentManager.findFragmentByTag(RateAppDialog.TAG) as RateAppDialog
        (prompt.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The positive button opens a VIEW intent, then the screen finishes, and the rated flag is
        // stored in user settings.
        assertEquals(Intent.ACTION_VIEW, online.lanvavex.app.startedBy(third).action)
        waitOnMainThreadFor { third.isFinishing }
        assertEquals(true, Injector.getInstance().provideApplicationComponent().userSettingsRepository.isAppRated)
    }
}
