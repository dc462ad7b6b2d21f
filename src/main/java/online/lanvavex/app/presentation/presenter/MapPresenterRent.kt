package online.lanvavex.app.presentation.presenter

import android.util.Log

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import online.lanvavex.app.DataModels.CarBluetoothState
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.data.carBluetooth.CarBluetoothController
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.domain.interactor.CarBookingInteractor

/**
 * The map screen's rent of the user's car: booking, the order's steps, rate packs and the end of the
 * ride, each with the map's loading sign; and the car's Bluetooth key. The session follows every
 * answer, so the car card does; refusals reach the view as alerts.
 */
class MapPresenterRent(
    private val mapPresenter: MapPresenter,
    private val carBookingInteractor: CarBookingInteractor,
    private val carBluetoothController: CarBluetoothController
) {
    private val viewState get() = mapPresenter.viewState

    private val bluetoothObserver = object : CarBluetoothController.Observer {
        override fun onConnecting() = viewState.setBluetoothControlState(2)

        override fun onDisconnect() = viewState.setBluetoothControlState(1)

        override fun onUnavailable() = viewState.setBluetoothControlState(0)

        override fun onCarStateChanged(carBluetoothState: CarBluetoothState) = viewState.setBluetoothControlState(3)

        override fun onError(errorCause: Int) = viewState.showCarBluetoothError(errorCause)

        override fun onRequestPermission() = viewState.requestBluetoothPermission()

        override fun onRequestEnableLocation() = viewState.requestEnableLocation()
    }

    init {
        carBluetoothController.subscribe(bluetoothObserver)
    }

    fun bookCar(carId: String, organizationId: String?, ratePackId: String?) =
        run(carBookingInteractor.bookCar(carId, organizationId, ratePackId)) {}

    /**
     * Opens the booked car for its inspection.
     */
    fun inspect() = run(carBookingInteractor.changeOrderState("inspect")) {}

    /**
     * Drives off, with the rate pack chosen first when there is one; a car with a PIN lock shows it.
     */
    fun startRent(ratePackId: String? = null) {
        val drive = carBookingInteractor.changeOrderState("drive")
        val rent = if (ratePackId.isNullOrEmpty()) drive else carBookingInteractor.buyTicket(ratePackId).flatMap { bought ->
            if (bought is Result.Error) Single.just<Result<CarBookingResponseData>>(Result.Error(bought.errorCode, bought.message)) else drive
        }
        run(rent) { reply -> reply.user?.order?.car?.lockParameters?.pin?.takeIf { it.isNotEmpty() }?.let(viewState::showPin) }
    }

    fun park() = run(carBookingInteractor.changeOrderState("park")) {}

    /**
     * The car blinks and beeps; the backend's word on it is shown.
     */
    fun beep() = run(carBookingInteractor.changeOrderState("beep")) { viewState.showAlert(it.response?.userMessage) }

    fun buyTicket(ratePackId: String) = run(carBookingInteractor.buyTicket(ratePackId)) {}

    /**
     * A booking or an inspection is cancelled; a ride is finished and its report shown.
     */
    fun finishRent() {
        when (mapPresenter.sessionRepository.orderState) {
            OrderState.Book, OrderState.Inspect -> run(carBookingInteractor.changeOrderState("cancel")) {}
            else -> run(carBookingInteractor.finishRent(), viewState::showRentReport)
        }
    }

    fun onBluetoothButtonClick() = carBluetoothController.openCloseCar()

    fun onBluetoothPermissionGranted() = carBluetoothController.subscribe(bluetoothObserver)

    fun onDestroy() = carBluetoothController.unSubscribe(bluetoothObserver)

    private fun <T> run(call: Single<Result<T>>, onSuccess: (T) -> Unit) {
        call.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.showLoading(true) }
            .doFinally { viewState.showLoading(false) }
            .subscribeBy(
                onSuccess = { result ->
                    when (result) {
                        is Result.Success -> onSuccess(result.response)
                        is Result.Error -> viewState.showAlert(result.message)
                    }
                },
                onError = { Log.e("lanvavex", "MapPresenterRent", it) }
            )
            .addTo(mapPresenter.compositeDisposable)
    }
}
