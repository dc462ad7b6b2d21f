/*
 * Drives the map screen's car card through a rental against a backend server started before each
 * test, checking both what the card shows and the order stage the server reports. Each test opens
 * MapActivity signed in, selects a car by its registration number, and then either taps card
 * buttons or calls the presenter's rent methods directly to reach a later stage quickly. Every
 * check goes through a wait, since server answers arrive asynchronously and the card redraws as
 * they come. Helpers read views by id, lay out RecyclerViews so their rows exist, and retry taps
 * on rows that get replaced.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.DataModels.CarBluetoothSettings
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.R
import online.lanvavex.app.RateSelector.RateSelectDialogFragment
import online.lanvavex.app.presentation.activity.PinActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.signInWithBranding
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import online.lanvavex.app.widgets.CarCard.TwoLineButton
import online.lanvavex.app.widgets.PinDigits
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.StandInServer

/**
 * The car card on the map screen against the stand-in backend: Anna (79990000001) rents a car from
 * the card, Boris (79990000002) may ride for his organization.
 */
@RunWith(RobolectricTestRunner::class)
class MapCarCardTest {
    private lateinit var server: StandInServer
    /**
     * Passed to server.orderState to read the stage of the default account's order, such as
     * "Book", "Inspect", "Drive" or "Park"; null there means no open order.
     */
    private val anna = "79990000001"

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun aSelectedCarShowsItsCardWithTheServersRates() {
        val map = openMap()
        val card = map.select("A101AA")

        // Waits for the rates block first, since the card fills it only after the server's answer,
        // and reading texts earlier could see an empty card.
        waitOnMainThreadFor { card.findViewById<View>(R.id.ratesBlock).visibility == View.VISIBLE }
        assertEquals("Kappa Sedan", card.text(R.id.vehicleNameTextView))
        assertEquals("Fuel 80%", card.text(R.id.fuelLevelTextView))
        assertEquals("Book", card.findViewById<TwoLineButton>(R.id.functionalButton).text(R.id.buttonTitleTextView))
        // Rows mix rate packs and per-minute rates; rateNames reads whichever name view each row
        // holds.
        assertEquals(listOf("City", "3 hours", "Day"), rateNames(card.findViewById(R.id.ratesBlock)))
    }

    @Test
    fun bookingTheCarBooksItOnTheServerAndTheCardShowsTheBooking() {
        val map = openMap()
        val card = map.select("A101AA")
        waitOnMainThreadFor { card.findViewById<View>(R.id.functionalButton).visibility == View.VISIBLE }

        card.findViewById<View>(R.id.functionalButton).performClick()

        // Waits on both sides, because the server turns to "Book" before the card has received the
        // answer and redrawn its button.
        waitOnMainThreadFor { server.orderState(anna) == "Book" && card.text(R.id.finishOrCancelButton) == "Cancel the booking" }
        assertEquals("7 free minutes to inspect", card.findViewById<TwoLineButton>(R.id.functionalButton).text(R.id.buttonSubtitleTextView))
        assertEquals("3.00", card.text(R.id.currentRatePriceTextView))
    }

    @Test
    fun theRentStartsFromTheInspectionWithTheRateChosen() {
        val map = openMap()
        val card = map.select("A101AA")
        // Books through the presenter rather than the button, reaching the booked stage without
        // repeating the click path the previous test covers.
        map.mapPresenter.rent.bookCar(map.selectedCarId(), null, null)
        waitOnMainThreadFor { card.text(R.id.finishOrCancelButton) == "Cancel the booking" }

        // The first tap on the booked card starts the inspection; the second, once the subtitle
        // reads "and drive off", asks to start the rent and raises the confirmRent dialog.
        card.findViewById<View>(R.id.functionalButton).performClick()
        waitOnMainThreadFor { server.orderState(anna) == "Inspect" && card.subtitle() == "and drive off" }
        card.findViewById<View>(R.id.functionalButton).performClick()
        map.dialog("confirmRent").requireView().findViewById<View>(R.id.dialog_ok).performClick()

        val rates = map.dialog(RateSelectDialogFragment.TAG).requireView()
        // Waits until the inspection timer reads 06 or 07 minutes and the dialog lists all three
        // rates, so the tap below lands on a filled list.
        waitOnMainThreadFor { rates.text(R.id.timerInspect).matches(Regex("0[67]:\\d\\d")) && rates.findViewById<ListView>(R.id.listRates).count == 3 }
        // Set before the rate is tapped, so the choice is confirmed with the switch on.
        rates.findViewById<SwitchCompat>(R.id.admissionActSwitch).isChecked = true
        // Position 1 is the second row; the assertion below expects pack-3h to be the pack bought.
        rates.findViewById<ListView>(R.id.listRates).run { performItemClick(this, 1, 1) }
        map.dialog("CUSTOM DIALOG").requireView().findViewById<View>(R.id.dialog_ok).performClick()

        // The carTicket reaches the session only after the server has turned to "Drive", so both
        // are awaited before reading it.
        waitOnMainThreadFor { server.orderState(anna) == "Drive" && map.user()?.carTicket != null }
        assertEquals("pack-3h", map.user()!!.carTicket!!.ratePackId)
    }

    @Test
    fun closingTheCarParksItAndOpeningItDrivesOn() {
        val map = openMap()
        val card = map.select("A101AA")
        map.mapPresenter.rent.bookCar(map.selectedCarId(), null, null)
        waitOnMainThreadFor { server.orderState(anna) == "Book" && map.user()?.order != null }
        // Issued only once the session holds the order, since startRent follows from the booking
        // it reads.
        map.mapPresenter.rent.startRent()
        waitOnMainThreadFor { card.title() == "Close the car" }

        // On a driving car the button closes it and the server parks the order; the same button
        // then reads "Open the car" and drives on after confirmRent.
        card.findViewById<View>(R.id.functionalButton).performClick()
        waitOnMainThreadFor { server.orderState(anna) == "Park" && card.title() == "Open the car" }
        card.findViewById<View>(R.id.functionalButton).performClick()
        map.dialog("confirmRent").requireView().findViewById<View>(R.id.dialog_ok).performClick()

        waitOnMainThreadFor { server.orderState(anna) == "Drive" }
    }

    @Test
    fun finishingTheRideOpensItsSummaryWithTheServersCost() {
        val map = openMap()
        val card = map.select("A101AA")
        map.mapPresenter.rent.bookCar(map.selectedCarId(), null, null)
        waitOnMainThreadFor { server.orderState(anna) == "Book" && map.user()?.order != null }
        map.mapPresenter.rent.startRent()
        waitOnMainThreadFor { card.text(R.id.finishOrCancelButton) == "Finish the ride" }
        // Moves the server's clock on by 570 before finishing; the report then gives 10 drive
        // minutes and 9000 in totalInKops.
        server.advanceClock(570)

        card.findViewById<View>(R.id.finishOrCancelButton).performClick()

        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with nextStartedActivity.
        waitOnMainThreadFor { server.orderState(anna) == null && shadowOf(map).peekNextStartedActivity() != null }
        val summary = shadowOf(map).nextStartedActivity
        assertEquals(OrderCompleteActivity::class.java.name, summary.component!!.className)
        val report = summary.getParcelableExtra<RentReport>("rentReport")!!
        assertEquals(listOf(10, 9000), listOf(report.driveMinutes, report.totalInKops))
    }

    @Test
    fun aRatePackTappedWhileDrivingIsBoughtForTheRide() {
        val map = openMap()
        val card = map.select("A101AA")
        map.mapPresenter.rent.bookCar(map.selectedCarId(), null, null)
        waitOnMainThreadFor { server.orderState(anna) == "Book" && map.user()?.order != null }
        map.mapPresenter.rent.startRent()
        waitOnMainThreadFor { card.title() == "Close the car" && rateNames(card.findViewById(R.id.ratesBlock)).size == 3 }

        // The "Day" row is looked up again before every tap, since the card replaces its rows as
        // the server's answers arrive.
        tapUntil({ rateCard(card.findViewById(R.id.ratesBlock), "Day") }) { map.user()?.carTicket != null }
        waitOnMainThreadFor { card.text(R.id.currentOrderCurrencyTextView) == "left" }
        assertEquals("pack-day", map.user()!!.carTicket!!.ratePackId)
        assertEquals("Rate pack", card.text(R.id.overmileageTextView))
    }

    @Test
    fun aCorporateTripIsBookedForTheOrganizationChosen() {
        // Signs in with the second account, whose car B202BB offers a corporate trip.
        val map = openMap("boris@example.org", "secret2")
        val card = map.select("B202BB")
        waitOnMainThreadFor { card.findViewById<View>(R.id.functionalButton).visibility == View.VISIBLE }

        card.findViewById<View>(R.id.functionalButton).performClick()
        // The container's rows exist only after laidOut measures it; the first row is the private
        // trip and the second the organization.
        val organizations = laidOut(map.dialog("corporateTrip").requireView().findViewById(R.id.corporateTripContainer))
        assertEquals(listOf("Private trip", "Riverside Works"), organizations.map { (it as TextView).text.toString() })
        organizations[1].performClick()

        waitOnMainThreadFor { map.user()?.order?.organizationId == "org-1" && card.findViewById<View>(R.id.corporateTextView).visibility == View.VISIBLE }
    }

    @Test
    fun blinkingReachesTheCarAndAScooterShowsItsPin() {
        val map = openMap()
        val card = map.select("S0301")
        map.mapPresenter.rent.bookCar(map.selectedCarId(), null, null)
        // On the booked scooter the refuel button reads "Blink" once the session holds the order.
        waitOnMainThreadFor { map.user()?.order != null && card.findViewById<Button>(R.id.refuelOrBlinkButton).text == "Blink" }

        // Taps until the "rentAlert" dialog fragment exists, then reads its message.
        tapUntil({ card.findViewById(R.id.refuelOrBlinkButton) }) { map.supportFragmentManager.findFragmentByTag("rentAlert") != null }
        assertEquals("S0301 blinks and beeps", map.dialog("rentAlert").requireView().text(R.id.dialog_message))

        map.mapPresenter.rent.startRent()
        waitOnMainThreadFor { server.orderState(anna) == "Drive" && shadowOf(map).peekNextStartedActivity() != null }
        val pin = shadowOf(map).nextStartedActivity
        // Builds PinActivity from the intent the map started, so the PIN shown there can be read
        // digit by digit.
        val pinScreen = Robolectric.buildActivity(PinActivity::class.java, pin).setup().get()
        assertEquals("2580", (1..4).joinToString("") { pinScreen.findViewById<PinDigits>(R.id.pinDigits).text(pinDigit(it)) })
    }

    @Test
    fun theBluetoothButtonReportsTheCarKeysState() {
        // Stored before openMap, so the map finds a car key configured when it builds the card.
        Injector.getInstance().provideApplicationComponent().userSettingsRepository.carBluetoothSettings = CarBluetoothSettings("key-1")
        val map = openMap()
        val card = map.select("A101AA")
        map.mapPresenter.rent.bookCar(map.selectedCarId(), null, null)
        waitOnMainThreadFor { server.orderState(anna) == "Book" && map.user()?.order != null }
        map.mapPresenter.rent.startRent()
        // the booked card also reads "Open the car": the app must hold the ride before it parks
        waitOnMainThreadFor { server.orderState(anna) == "Drive" && card.title() == "Close the car" }
        // Parks directly through the presenter, only after the card shows the driving state.
        map.mapPresenter.rent.park()
        waitOnMainThreadFor { card.title() == "Open the car" }

        card.findViewById<View>(R.id.functionalButton).performClick()
        // The Bluetooth button appears on the map only after the tap, so the field is awaited
        // before use.
        waitOnMainThreadFor { map.mAlertBluetoothButton != null }
        val key = map.mAlertBluetoothButton!!
        assertEquals(listOf(1, "Car key: not connected"), listOf(key.state, key.text.toString()))

        // Both location permissions are granted before the tap; the test then expects the
        // Bluetooth message dialog.
        shadowOf(map.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        key.performClick()
        waitOnMainThreadFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null }
        assertEquals("Switch Bluetooth on to use the car key.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * Signs in, marks the loading screen as run, builds MapActivity through setup and waits until
     * the car list relay holds a value, which select needs.
     */
    private fun openMap(login: String = "anna@example.org", password: String = "secret1"): MapActivity {
        signInWithBranding(login, password)
        markLoadingScreenRun()
        val map = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        waitOnMainThreadFor { map.mapActivityKt.carDatasRelay.value != null }
        return map
    }

    /**
     * Captures the card view first, then selects the car with the matching regNumber; first throws
     * NoSuchElementException if no loaded car has it.
     */
    private fun MapActivity.select(regNumber: String) = carCard.cardView.also {
        selectCar(mapPresenter.brandingInfo, mapActivityKt.carDatasRelay.value!!.first { car -> car.regNumber == regNumber }, false)
    }

    /**
     * Needs a car selected beforehand, otherwise the !! throws.
     */
    private fun MapActivity.selectedCarId() = mapPresenter.selectedCar!!.id

    /**
     * Null until the session holds user data, so callers read it with ?.
     */
    private fun MapActivity.user() = mapPresenter.sessionRepository.userData

    /**
     * Taps the view the card shows now until the tap is answered: the card redraws its rows as the server's answers
     * come, and a tap on a row it has just replaced goes nowhere.
     */
    private fun tapUntil(view: () -> View, answered: () -> Boolean) {
        // At most ten taps, each followed by up to three seconds of idling the main looper every
        // 10 ms; returns as soon as answered holds.
        repeat(10) {
            view().performClick()
            val deadline = System.currentTimeMillis() + 3_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                if (answered()) return
                Thread.sleep(10)
            }
        }
        // After ten unanswered taps, falls back to a plain wait on the same condition.
        waitOnMainThreadFor(answered)
    }

    /**
     * Waits until the tagged fragment exists and has created its view, so requireView on the
     * result does not throw.
     */
    private fun MapActivity.dialog(tag: String): DialogFragment {
        waitOnMainThreadFor { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.title() = findViewById<TwoLineButton>(R.id.functionalButton).text(R.id.buttonTitleTextView)

    private fun View.subtitle() = findViewById<TwoLineButton>(R.id.functionalButton).text(R.id.buttonSubtitleTextView)

    /**
     * Maps a 1-based index to a digit view: 1 gives pinDigitTextView1, 4 gives pinDigitTextView4;
     * 0 or 5 throws.
     */
    private fun pinDigit(index: Int) = listOf(R.id.pinDigitTextView1, R.id.pinDigitTextView2, R.id.pinDigitTextView3, R.id.pinDigitTextView4)[index - 1]

    /**
     * The rows a list shows, laid out on a wide screen.
     */
    private fun laidOut(list: RecyclerView): List<View> {
        // Measures 2000 wide exactly and at most 1000 high, then lays out, so the list creates
        // child views; only rows that fit within that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 2000, 1000)
        return (0 until list.childCount).map(list::getChildAt)
    }

    /**
     * Each row has either a pack name or a per-minute name view; findViewById returns null for the
     * missing one, so the other is read.
     */
    private fun rateNames(rates: RecyclerView) = laidOut(rates).map {
        (it.findViewById<TextView>(R.id.rate_pack_name_text_view) ?: it.findViewById(R.id.rate_min_name_text_view)).text.toString()
    }

    /**
     * Returns the first pack row with that name; per-minute rows have no pack name view and never
     * match.
     */
    private fun rateCard(rates: RecyclerView, name: String) = laidOut(rates).first { it.findViewById<TextView>(R.id.rate_pack_name_text_view)?.text == name }
}
