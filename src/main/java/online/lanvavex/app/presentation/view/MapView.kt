package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.presenter.MapPresenterKt

/**
 * The main map screen. A view that comes back gets the latest of each state again; the one-off
 * commands are not repeated.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface MapView : MvpView, CarRentView {
    fun setSelectedCar(selectedCar: CarData?)

    fun showCars(cars: List<CarData>)

    /**
     * Redraws the cars with the model titles the filter dialog has ticked so far.
     */
    fun showCarsWithFilters(filters: List<String>)

    fun showCities(cities: List<MapPresenterKt.City>, global: Global, configRepository: ConfigRepository)

    fun showDriveZones(zones: List<Zone>)

    fun showRentEndZones(rentEndZones: List<Zone>, forbiddenZones: List<Zone>)

    fun showLoading(show: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun focusRoute(coordinates: List<Coordinates>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun selectNearestCar(carId: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showNegativeBalanceWarning()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLoginScreen()
}
