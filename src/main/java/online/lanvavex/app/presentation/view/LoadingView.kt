/*
 * The start-up presenter walks the screen through its steps with these calls. It sends sign-in,
 * the map, an update notice, permission requests or a retry, and it can pass on to the next
 * activity with the state it found. Because the interface defaults to one execution, a recreated
 * activity does not navigate or prompt again.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Location
import online.lanvavex.app.DataModels.brandinginfo.AuthMode

/**
 * The loading screen: each step of the start runs once, only the tech button and the Bluetooth
 * button keep their state.
 */
@StateStrategyType(OneExecutionStateStrategy::class)
interface LoadingView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showTechMenu(visible: Boolean)

    fun showLoginScreen(authMode: AuthMode)

    fun showMapScreen()

    fun showUpdateAppMessage()

    /**
     * Moxy keeps only the last state and replays it, so the button comes back as it was.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setBluetoothControlState(state: Int)

    fun showCarBluetoothError(error: Int)

    fun requestBluetoothPermission()

    fun requestEnableLocation()

    /**
     * location and coordinates may be null and countryID may not, so callers must pass a country
     * even without a place.
     */
    fun nextActivity(state: LoadingActivity.State, location: Location?, countryID: String, coordinates: Coordinates?)

    fun successRequestFirebase()

    fun showRetry()

    fun chatRegistration()
}
