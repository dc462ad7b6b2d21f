package online.lanvavex.app.presentation.presenter

import android.net.Uri
import android.util.Log
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.RentByQrResponse
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.LocationService
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.data.repository.ZonesRepository
import online.lanvavex.app.domain.interactor.LogoutUseCase
import online.lanvavex.app.domain.interactor.CarBookingInteractor
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.view.MapView
import online.lanvavex.app.utils.NullableWrapper

/**
 * The map screen: the server's cars, zones and cities, the selected car, the nearest car and the
 * debt warning. Backend answers arrive on network threads and reach the view on the main thread.
 */
@InjectViewState
class MapPresenter(
    val sessionRepository: SessionRepository,
    val configRepository: ConfigRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val zonesRepository: ZonesRepository,
    private val restApi: RestApi,
    private val brandingDataRepository: BrandingDataRepository,
    private val locationService: LocationService,
    private val logoutUseCase: LogoutUseCase
) : MvpPresenter<MapView>() {
    val compositeDisposable = CompositeDisposable()
    private val mapPresenterKt = MapPresenterKt(this)

    /**
     * The rent of the user's car, from the car card, and the car's Bluetooth key.
     */
    val rent = MapPresenterRent(this, CarBookingInteractor(sessionRepository, restApi, locationService, userSettingsRepository),
        Injector.getInstance().provideApplicationComponent().carBluetoothController)

    var selectedCar: CarData?
        get() = mapPresenterKt.selectedCar
        set(value) {
            mapPresenterKt.selectedCar = value
        }

    val brandingInfo: BrandingInfo?
        get() = brandingDataRepository.cachedBrandingInfo

    /**
     * Set while the nearest car is still to be selected for the user, once both the cars and the
     * user's position are known.
     */
    var needSelectNearestCar = configRepository.selectNearestCarOnAppStart

    private var cars: List<CarData> = emptyList()

    override fun onFirstViewAttach() {
        val (global, cities) = mapPresenterKt.getCities(configRepository, userSettingsRepository.isBetaFunctionsEnabled)
        viewState.showCities(cities, global, configRepository)
        loadZones()
        sessionRepository.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { mapPresenterKt.checkNegativeBalanceWarning() }, onError = ::logError)
            .addTo(compositeDisposable)
        viewState.showLoading(true)
        refreshData("onFirstViewAttach")
    }

    /**
     * Reloads the cars and the user's data; the tag says who asked.
     */
    fun refreshData(tag: String) {
        Log.d("lanvavex", "MapPresenter.refreshData $tag")
        answer<List<CarData>> { restApi.getCars(it) }
            .doFinally { viewState.showLoading(false) }
            .subscribeBy(onSuccess = ::onCarsLoaded, onError = ::logError)
            .addTo(compositeDisposable)
        updateUserData()
    }

    fun updateUserData() {
        if (sessionRepository.isLoggedIn) sessionRepository.refreshUserData()
    }

    private fun onCarsLoaded(cars: List<CarData>) {
        this.cars = cars
        viewState.showCars(cars)
        if (needSelectNearestCar) locateAndShowNearestCar()
    }

    private fun loadZones() {
        zones { zonesRepository.getDriveZones(it) }
            .subscribeBy(onSuccess = { viewState.showDriveZones(it) }, onError = ::logError)
            .addTo(compositeDisposable)
        zones { zonesRepository.getRentEndZones(it) }
            .zipWith(zones { zonesRepository.getRentEndForbiddenZones(it) }) { rentEnd, forbidden -> rentEnd to forbidden }
            .subscribeBy(onSuccess = { (rentEnd, forbidden) -> viewState.showRentEndZones(rentEnd, forbidden) }, onError = ::logError)
            .addTo(compositeDisposable)
    }

    /**
     * Shows the way from the user to the nearest car, or just the user without cars.
     */
    fun onMyLocationClick() = locateAndShowNearestCar()

    private fun locateAndShowNearestCar() {
        Single.fromCallable { NullableWrapper(locationService.location) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { it.value?.let(::showNearestCar) }, onError = ::logError)
            .addTo(compositeDisposable)
    }

    private fun showNearestCar(location: Coordinates) {
        val nearestCar = cars.minByOrNull { distance(location, it) }
        if (nearestCar == null) {
            viewState.focusRoute(listOf(location))
            return
        }
        mapPresenterKt.focusRoute(location, nearestCar)
        if (needSelectNearestCar) viewState.selectNearestCar(nearestCar.id)
    }

    private fun distance(location: Coordinates, car: CarData): Float {
        val result = FloatArray(1)
        android.location.Location.distanceBetween(location.latitude, location.longitude, car.lat, car.lon, result)
        return result[0]
    }

    fun onLoginClick() = viewState.showLoginScreen()

    fun onLogoutClick() {
        logoutUseCase.logout()
        viewState.showLoginScreen()
    }
    fun onBluetoothButtonClick() = rent.onBluetoothButtonClick()

    /**
     * The photos of the car taken in the damage-photo dialog, until they are sent.
     */
    val mDamagePhotos = mutableListOf<Uri>()

    val carReportPresenter: CarReportPresenter by lazy { Injector.getInstance().provideMapComponent().carReportPresenter }

    /**
     * Rents the car whose QR code was scanned or typed, from where the user is.
     */
    fun rentByQrCode(code: String?): Single<BackendServiceKt.Result<RentByQrResponse>> = carReportPresenter.orderAction(
        Single.fromCallable { NullableWrapper(locationService.location) }
            .subscribeOn(Schedulers.io())
            .flatMap { restApi.rentByQrCode(code, it.value) })

    /**
     * Cancels the booking, or finishes the ride; ending the inspection gives the car back with the problems reported on it.
     */
    fun onFinishRentButtonClick() {
        if (sessionRepository.orderState != OrderState.Inspect) return rent.finishRent()
        viewState.showLoading(true)
        carReportPresenter.rejectCar()
            .subscribeBy(onSuccess = { refreshData("onFinishRentButtonClick") }, onError = ::logError)
            .addTo(compositeDisposable)
    }

    override fun onDestroy() {
        rent.onDestroy()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun <T> answer(call: (RestApi.ResponseCallback<T>) -> Unit): Single<T> = Single.create<T> { emitter ->
        call(object : RestApi.ResponseCallback<T> {
            override fun onSuccess(responseData: T) = emitter.onSuccess(responseData)

            override fun onDataNotAvailable(code: Int, message: String?) {
                emitter.tryOnError(IllegalStateException("$code: $message"))
            }
        })
    }.observeOn(AndroidSchedulers.mainThread())

    /**
     * The zones repository answers only when it has the zones.
     */
    private fun zones(call: (ZonesRepository.Callback) -> Unit): Single<List<Zone>> = Single.create<List<Zone>> { emitter ->
        call(object : ZonesRepository.Callback {
            override fun onSuccess(zones: List<Zone>?) = emitter.onSuccess(zones ?: emptyList())
        })
    }.observeOn(AndroidSchedulers.mainThread())

    private fun logError(e: Throwable) {
        Log.e("lanvavex", "MapPresenter", e)
    }
}
