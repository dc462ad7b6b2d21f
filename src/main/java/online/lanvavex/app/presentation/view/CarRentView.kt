package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

import online.lanvavex.app.DataModels.RentReport

/**
 * The rent on the map screen: what the backend refused, the ride's report, the PIN of the car's lock
 * and the car's Bluetooth key (state 0 no key, 1 not connected, 2 connecting, 3 the car answered).
 */
interface CarRentView : MvpView {
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showAlert(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRentReport(rentReport: RentReport)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPin(pin: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setBluetoothControlState(state: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCarBluetoothError(error: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun requestBluetoothPermission()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun requestEnableLocation()
}
