/*
 * Keeps the selected car in the session repository and forwards every change to the map view
 * through a relay. It also builds the list of cities to show from the global config JSON, asks the
 * view to frame a route from a point to a car, and shows the negative-balance warning. The relay
 * subscription is made in init and added to the presenter's composite disposable, so it is
 * released together with the presenter.
 */
package online.lanvavex.app.presentation.presenter

import android.annotation.SuppressLint

import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.plusAssign

import java.util.Locale

import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Location
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.NullableWrapper

class MapPresenterKt(private val mapPresenter: MapPresenter) {
    /**
     * Starts out holding an empty wrapper, so the view receives a null car as soon as the init
     * block subscribes.
     */
    private val selectedCarRelay = BehaviorRelay.createDefault(NullableWrapper<CarData>())

    /**
     * The getter reads the session repository, not the relay. The setter writes to the repository
     * first and then emits, so observers always see a value that is already stored.
     */
    var selectedCar: CarData?
        get() {
            return Injector.getInstance().provideSessionComponent().sessionRepository.selectedCar
        }
        set(value) {
            Injector.getInstance().provideSessionComponent().sessionRepository.selectedCar = value
            selectedCarRelay.accept(NullableWrapper(value))
        }

    @SuppressLint("ConstantLocale")
    data class City(private val location: Location, private val beta: Boolean) {
        val lat = location.lat
        val lng = location.lon
        val id = location.id
        /**
         * Uses the device language first, then "en", then any value. first() throws if the name
         * map is empty.
         */
        val name: String = location.name[lang] ?: location.name["en"] ?: location.name.values.first()
        val debug = location.debug
        val deeplink = location.deeplink?.getValue("android")
        val url = if (beta) location.debugUrl else location.url
        val download = location.download?.getValue("android")
        val latLng by lazy { LatLng(lat, lng) }
        val radius = location.radius

        companion object {
            /**
             * Read only once, on first use, and cached for the life of the process.
             */
            private val lang by lazy { Locale.getDefault().language }
        }
    }

    init {
        mapPresenter.compositeDisposable += selectedCarRelay.subscribe { selectedCar ->
            mapPresenter.viewState.setSelectedCar(selectedCar.value)
        }
    }

    fun getCities(configRepository: ConfigRepository, beta: Boolean): Pair<Global, List<City>> {
        // If parsing returns null, a default Global is used instead.
        val global: Global = CarBookingResponseData.gson.fromJson<Global>(configRepository.global, Global::class.java) ?: Global()
        val cities = if (global.showLocationsOnMap) {
            global.countries.flatMap { country -> country.locations }
                .filter { beta || !it.debug }
                .map {
                    City(it, beta)
                }
        } else {
            emptyList()
        }
        return Pair(global, cities)
    }

    fun focusRoute(location: Coordinates, nearestCar: CarData) {
        // The route always has two points: the given location first, then the car's position.
        mapPresenter.viewState.focusRoute(listOf(location, Coordinates(nearestCar.lat, nearestCar.lon)))
    }

    /**
     * The warning is shown only when both the session and the config allow it.
     */
    fun checkNegativeBalanceWarning() {
        val sessionRepository = mapPresenter.sessionRepository
        if(!sessionRepository.needToShowNegativeBalanceWarning()) {
            return
        }
        val configRepository: ConfigRepository = mapPresenter.configRepository
        if(!configRepository.showDebtAlert) {
            return
        }
        mapPresenter.viewState.showNegativeBalanceWarning()
    }
}
