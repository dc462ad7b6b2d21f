/*
 * The rate screen's commands. Under Moxy's strategies, the last showRates and the last
 * enableRatesSelection are kept and replayed to a re-attached view. The three one-shot commands
 * run once and are not replayed.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

import online.lanvavex.app.DataModels.AvailableRates

/**
 * The rate choice: the car's rates, selectable once the admission act is signed.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface RateSelectView : MvpView {
    fun showRates(availableRates: AvailableRates)

    fun enableRatesSelection(signed: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun buyTicket()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBuyTicketMessage(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onRatesLoadingError()
}
