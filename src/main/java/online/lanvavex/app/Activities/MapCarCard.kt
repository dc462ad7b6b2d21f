/*
 * Drives the car card in the map screen's bottom sheet from the session. The constructor adds the
 * card view, wires its buttons to the presenter's rent actions and recomputes the card on every
 * session update; update picks the order's car or the selected one and shows or hides the sheet.
 * Booking is split in two: reserve stores the car and the rate pack, and book, called at once or
 * later through MapActivityKt.bookCarClick, sends them. The inspection countdown lives in
 * inspectionTimer and reaches subscribers through subject, and a Bluetooth state receiver is
 * registered only while the activity is resumed.
 */
package online.lanvavex.app.Activities

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.IntentFilter
import android.Manifest
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import java.util.concurrent.TimeUnit

import online.lanvavex.app.Constants
import online.lanvavex.app.CorporateTrip.CorporateTripDialogFragment
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.CarDataToCarModelMapper
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.R
import online.lanvavex.app.RateSelector.RateSelectDialogFragment
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.data.ObjectInspect
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver
import online.lanvavex.app.data.carBluetooth.CarBluetoothControlUtil
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.activity.PinActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenter
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.DialogMapsChooser
import online.lanvavex.app.widgets.FuelIndicator
import online.lanvavex.app.widgets.CarCard.CarCardView

/**
 * The car card in the map screen's bottom sheet: the car of the user's order, else the selected car,
 * with its rates and the rent's buttons. Booking asks first which organization pays when the user may
 * ride for one; starting the ride asks for confirmation, with the car's Bluetooth key, and from the
 * inspection for the rate. While the car is inspected, subject counts the free inspection down.
 */
class MapCarCard(private val activity: MapActivity) {
    /**
     * Getters, so each use reads the activity's presenter as it is at that moment.
     */
    private val presenter get() = activity.mapPresenter
    private val sessionRepository get() = presenter.sessionRepository
    /**
     * Needs the bottom sheet inflated, so the card can only be made after setContentView.
     */
    private val sheet = BottomSheetBehavior.from(activity._BottomSheet)
    val cardView = CarCardView(activity)
    /**
     * The car picked on the map through showCar; update falls back to it when the order has no
     * car.
     */
    private var selectedCar: CarData? = null
    /**
     * Kept by reserve so that book still has the car and rate pack after the organization dialog.
     */
    private var bookedCarId: String? = null
    private var ratePackId: String? = null
    /**
     * The last state from setBluetoothControlState, given to the Bluetooth button of each new
     * confirm dialog.
     */
    private var bluetoothState = 0
    private val bluetoothStateReceiver = BluetoothStateReceiver()

    /**
     * Replays its latest value. A subscriber learns either the running countdown (kind 0 with
     * mm:ss) or the stopped state (kind 1 with an empty time), each with the order's total cost.
     */
    private val inspection = BehaviorSubject.create<ObjectInspect>()
    val subject: Observable<ObjectInspect> = inspection
    private var inspectionTimer: Disposable? = null

    init {
        (activity._BottomSheet as ViewGroup).addView(cardView)
        // Hidden until update finds a car to show.
        sheet.state = BottomSheetBehavior.STATE_HIDDEN
        cardView.setRestApi(Injector.getInstance().provideConfigComponent().backendService)
        cardView.setSessionRepository(sessionRepository)
        cardView.setReserveCallback(::reserve)
        cardView.setUnlockPressed(::unlock)
        cardView.setLockPressed { presenter.rent.park() }
        cardView.setCancelBookPressed(presenter::onFinishRentButtonClick)
        cardView.setFinishPressed(presenter::onFinishRentButtonClick)
        cardView.setBeepHornPressed { presenter.rent.beep() }
        cardView.setOnRefuelPressed { ShowUrlService.showUrl(activity, presenter.brandingInfo?.links?.refuelingRulesUrl) }
        cardView.setGetDirectionPressed(::showDirections)
        cardView.setOnTariffPressed { it?.let(presenter.rent::buyTicket) }
        // The rate page asks for the pack when one is given and for the single rate otherwise.
        cardView.setOnTariffInfoPressed { rateId, ratePackId ->
            ShowUrlService.showUrl(activity, Constants.getServerUrl() + "/api/rates/html?" +
                    if (ratePackId != null) "ratePackId=$ratePackId" else "rateId=$rateId")
        }
        cardView.setOnChangeTariffPressed { RateSelectDialogFragment.newInstance(false).show(activity.supportFragmentManager, RateSelectDialogFragment.TAG) }
        cardView.setOnChangePeekHeight { sheet.peekHeight = it }
        // Each session change redraws the card on the main thread.
        sessionRepository.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ update() }, OnCreateErrorLogger)
            .addTo(activity.createDisposable)
        // Added in the constructor, which onCreate runs, so each ON_PAUSE follows the ON_RESUME
        // that registered the receiver.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> activity.registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                Lifecycle.Event.ON_PAUSE -> activity.unregisterReceiver(bluetoothStateReceiver)
                else -> Unit
            }
        })
    }

    fun showCar(car: CarData?) {
        selectedCar = car
        update()
    }

    /**
     * The order's car wins over the selected one; with neither the sheet hides.
     */
    private fun update() {
        val user = sessionRepository.userData
        // An order counts only when it has a car; otherwise the selected car shows with its plain
        // model.
        val order = user?.order?.takeIf { it.car != null }
        val info = presenter.brandingInfo
        val car = order?.car ?: selectedCar
        val model = when {
            order != null -> CarDataToCarModelMapper.map(order, info, order.state, user.carTicket, user)
            car != null -> CarDataToCarModelMapper.map(car, info, user)
            else -> null
        }
        // Started once on entering Inspect, not on every update while in it. Leaving Inspect, or
        // losing the order, stops it with the order's total cost, which is empty when there is no
        // order.
        if (order?.state == OrderState.Inspect) {
            if (inspectionTimer == null) startInspectionTimer()
        } else if (inspectionTimer != null) {
            stopInspectionTimer(order?.totalCost)
        }
        // Checked after the timer, so the countdown stops even when the sheet hides.
        if (model == null || car == null) {
            sheet.state = BottomSheetBehavior.STATE_HIDDEN
            return
        }
        info?.let(cardView::setBrandingInfo)
        // The card is wiped before each new model, so nothing from the previous car remains.
        cardView.clearView()
        cardView.setState(model)
        user?.let(cardView::setUserData)
        cardView.showCorporateLabel(order?.organizationId != null)
        cardView.findViewById<FuelIndicator>(R.id.fuelIndicator)?.setCarData(car)
        // Posted so that it runs after the views set above, not during this call.
        cardView.post(CarImageWidthAdjuster(activity))
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Books the selected car with the rate pack its card offered ("" per minute), after the
     * organization is chosen when the user may ride for one.
     */
    private fun reserve(ratePackId: String?) {
        // Nothing is booked without a selected car, even when an order's car is on the card.
        val car = selectedCar ?: return
        bookedCarId = car.id
        this.ratePackId = ratePackId
        val organizations = sessionRepository.userData?.allowedOrganizations.orEmpty()
        // With no organization, the user books for themself at once; otherwise the choice is made
        // in the corporate trip dialog first.
        if (organizations.isEmpty()) {
            book(null)
        } else {
            CorporateTripDialogFragment.newInstance(organizations).show(activity.supportFragmentManager, CORPORATE_TRIP_TAG)
        }
    }

    /**
     * Does nothing unless reserve has stored a car first.
     */
    fun book(organizationId: String?) {
        bookedCarId?.let { presenter.rent.bookCar(it, organizationId, ratePackId) }
    }

    /**
     * A booked car is opened for its inspection; an inspected or parked one drives off once the user
     * confirms.
     */
    private fun unlock() {
        // A booked car goes to inspection; any other state asks the user to confirm driving off.
        if (sessionRepository.orderState == OrderState.Book) presenter.rent.inspect() else showConfirmDialog()
    }

    private fun showConfirmDialog() {
        // The Bluetooth button is made with the state known now; later changes reach it through
        // mAlertBluetoothButton, if that is set.
        DialogAndroidAlert.getDialogAlertAndroidView(
            activity.getString(R.string.start_rent_confirmation), CreateBluetoothControlButton(activity, bluetoothState)(),
            activity.getString(R.string.dialog_ok), activity.getString(R.string.cancel),
            ConfirmDialogDelegate(presenter, activity.mapActivityKt, activity)
        ).show(activity.supportFragmentManager, CONFIRM_TAG)
    }

    private fun showDirections() {
        // The order's car is preferred, and with no car nothing opens. For a car at 55.75, 37.62,
        // both links get the destination 55.75,37.62.
        val car = sessionRepository.userData?.order?.car ?: selectedCar ?: return
        val destination = "${car.lat},${car.lon}"
        DialogMapsChooser.getDialog(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$destination")),
            Intent(Intent.ACTION_VIEW, Uri.parse("yandexmaps://maps.yandex.ru/?rtext=~$destination"))
        ).show(activity.supportFragmentManager, MAPS_CHOOSER_TAG)
    }

    /**
     * Counts the order's free inspection time down, a tick a second.
     */
    fun startInspectionTimer() {
        inspectionTimer?.dispose()
        // Starts from the order's free seconds, or 0 without an order.
        val seconds = sessionRepository.userData?.order?.freeInspectSeconds ?: 0
        // Counts down to 00:00 and then ends: 125 seconds give 126 ticks starting at 02:05, and 0
        // gives one 00:00 tick. Once ended, the timer stays non-null, so update does not restart
        // it while the order is still in Inspect.
        inspectionTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(seconds + 1)
            .map { seconds - it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ left ->
                inspection.onNext(ObjectInspect(0, String.format(Locale.ROOT, "%02d:%02d", left / 60, left % 60),
                    sessionRepository.userData?.order?.totalCost ?: ""))
            }, InspectionErrorLogger)
            .addTo(activity.createDisposable)
    }

    /**
     * The default total cost is read at call time, and a null cost is sent as an empty string.
     */
    fun stopInspectionTimer(totalCost: String? = sessionRepository.userData?.order?.totalCost) {
        inspectionTimer?.dispose()
        inspectionTimer = null
        inspection.onNext(ObjectInspect(1, "", totalCost ?: ""))
    }

    /**
     * "" is the per-minute rate, an id a rate pack to buy; null: the rates could not be had. The
     * choice closes the rate dialog.
     */
    fun onRateSelected(rateId: String?) {
        (activity.supportFragmentManager.findFragmentByTag(RateSelectDialogFragment.TAG) as? DialogFragment)?.dismiss()
        if (rateId != null) presenter.rent.startRent(rateId)
    }

    /**
     * Buying a ticket only reloads the user's data here.
     */
    fun buyTicket() = presenter.updateUserData()

    fun showAlert(message: String?) {
        // A null message shows as an empty one.
        DialogAndroidAlert.getDialogAlertAndroid(message ?: "", activity.getString(R.string.dialog_ok), null, null)
            .show(activity.supportFragmentManager, ALERT_TAG)
    }

    fun showRentReport(rentReport: RentReport) = activity.startActivity(OrderCompleteActivity.newIntent(rentReport))

    /**
     * The PIN screen's result returns to the activity under Constants.REQUEST_CODE_PIN_ACTIVITY.
     */
    fun showPin(pin: String) = activity.startActivityForResult(
        Intent(activity, PinActivity::class.java).putExtra(PinActivity.PIN_ARG, pin), Constants.REQUEST_CODE_PIN_ACTIVITY
    )

    /**
     * Stored for the next confirm dialog, and passed to the open dialog's button when one is held.
     */
    fun setBluetoothControlState(state: Int) {
        bluetoothState = state
        activity.mAlertBluetoothButton?.state = state
    }

    fun showCarBluetoothError(error: Int) = CarBluetoothControlUtil.showCarBluetoothError(activity, error)

    /**
     * The car's Bluetooth key scans for the car, which needs both location permissions.
     */
    fun requestBluetoothPermission() {
        // RxPermissions emits true only when both permissions are granted; otherwise the snackbar
        // points to the location settings.
        activity.mapActivityKt.rxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe({ granted ->
                if (granted) presenter.rent.onBluetoothPermissionGranted()
                else CarBluetoothControlUtil.showLocationSettingsSnackbar(activity._BottomSheet, activity)
            }, { Log.e("lanvavex", "MapCarCard", it) })
            .addTo(activity.createDisposable)
    }

    fun requestEnableLocation() = CarBluetoothControlUtil.requestEnableLocation(activity)

    private companion object {
        const val CORPORATE_TRIP_TAG = "corporateTrip"
        const val CONFIRM_TAG = "confirmRent"
        const val MAPS_CHOOSER_TAG = "mapsChooser"
        const val ALERT_TAG = "rentAlert"
    }
}

/**
 * The user confirmed driving off: from the inspection the rate is chosen first.
 */
fun proceedConfirmedRent(presenter: MapPresenter, owner: MapActivityKt, activity: MapActivity, confirmed: Boolean) {
    // A cancelled confirmation does nothing.
    if (!confirmed) return
    // From Inspect, the rate is picked in the rate dialog first; from any other state the rent
    // starts without a rate given.
    if (presenter.sessionRepository.orderState == OrderState.Inspect) {
        RateSelectDialogFragment.newInstance(false).show(activity.supportFragmentManager, RateSelectDialogFragment.TAG)
    } else {
        presenter.rent.startRent()
    }
}
