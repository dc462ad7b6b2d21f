/*
 * A presenter pushes the card list, the loading and error states and the debt-payment panel into
 * this view, and Moxy holds those calls to replay them when a recreated screen attaches.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.BankCard

/**
 * The bank cards screen. Its state is the last of each call; screens it opens and messages it
 * shows happen once.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface BankCardsView : MvpView {
    /**
     * Moxy keeps one call per method name, so a later updateCardsList does not remove an earlier
     * showNoCardsMessage. A returning view replays both, in the order they came.
     */
    fun updateCardsList(bankCards: List<BankCard>)

    fun showNoCardsMessage()

    fun showLoadingCardsError()

    /**
     * showLoading and showProgress are separate commands, and each replays its own last flag.
     */
    fun showLoading(isLoading: Boolean)

    fun showProgress(show: Boolean)

    fun showPayDebtView(visible: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun requestPayment(price: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showAttachCardView(paymentPageUri: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showOperationFailedMessage(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDebtPaidMessage()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(message: String?)
}
