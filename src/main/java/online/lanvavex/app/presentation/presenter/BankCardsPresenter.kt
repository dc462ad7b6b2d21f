/*
 * Drives the bank cards screen: loading cards, making one the default, removing or adding a card,
 * paying the debt and starting a Google Pay card check. Each backend call returns a Single of
 * Result that is observed on the main thread. That Result is unpacked either by getCards or by the
 * shared operation helper, which turn Success and Error into view calls. Subscriptions collect in
 * one CompositeDisposable that is cleared on detach.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import online.lanvavex.app.DataModels.BankCard
import online.lanvavex.app.DataModels.BankCardsResponse
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor
import online.lanvavex.app.domain.interactor.PayDebtUseCase
import online.lanvavex.app.presentation.view.BankCardsView

@InjectViewState
class BankCardsPresenter(
    private val sessionRepository: SessionRepository,
    private val bankCardOperationsInteractor: BankCardOperationsInteractor,
    private val payDebtUseCase: PayDebtUseCase,
    private val configRepository: ConfigRepository
) : MvpPresenter<BankCardsView>() {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Loads the cards, and offers to pay the debt when the user's balance is below zero.
     */
    fun onAttach() {
        // A missing user or balance counts as 0.0, which hides the pay-debt view. Only a strictly
        // negative balance shows it, so -0.01 shows the view and 0.0 does not.
        viewState.showPayDebtView((sessionRepository.userData?.customersBalance ?: 0.0) < 0.0)
        getCards()
    }

    fun onDetach() {
        // Clear rather than dispose keeps the container usable, so a later onAttach can add new
        // subscriptions to it.
        compositeDisposable.clear()
    }

    fun getCards() {
        // Uses the list's loading indicator rather than operation's progress dialog, and hides it
        // on both Success and Error.
        viewState.showLoading(true)
        bankCardOperationsInteractor.getCards()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                viewState.showLoading(false)
                when (it) {
                    is Result.Success -> showCards(it.response)
                    is Result.Error -> viewState.showLoadingCardsError()
                }
            }
            .addTo(compositeDisposable)
    }

    fun onMakeDefaultClick(bankCard: BankCard) {
        // Making a card the default and removing a card both answer with the updated card list,
        // which replaces the shown one through showCards.
        operation(bankCardOperationsInteractor.makeDefault(bankCard)) { showCards(it) }
    }

    fun onRemoveCardClick(bankCard: BankCard) {
        operation(bankCardOperationsInteractor.remove(bankCard)) { showCards(it) }
    }

    fun onAddCardClick() {
        // On success, the view opens the returned payment page to attach a card.
        operation(bankCardOperationsInteractor.getPaymentPageUri()) { viewState.showAttachCardView(it) }
    }

    fun onPayDebtClick() {
        // Errors here go to showMessage instead of the default failure message. On success, the
        // pay-debt view is hidden and a paid message is shown.
        operation(payDebtUseCase.execute(), onError = { viewState.showMessage(it) }) {
            viewState.showPayDebtView(false)
            viewState.showDebtPaidMessage()
        }
    }

    fun isGooglePayEnabled(): Boolean = configRepository.googlePay

    /**
     * Google Pay attaches a card by a payment of this amount.
     */
    fun onGPayClick() {
        viewState.requestPayment(CARD_CHECK_PRICE)
    }

    private fun showCards(response: BankCardsResponse) {
        // An empty list shows a message in place of the list, so removing the last card switches
        // the screen to the no-cards message.
        if (response.cards.isEmpty()) viewState.showNoCardsMessage() else viewState.updateCardsList(response.cards)
    }

    /**
     * Runs a request behind the progress dialog; a refusal shows the backend's message.
     */
    private fun <T> operation(
        request: Single<Result<T>>,
        onError: (String?) -> Unit = { viewState.showOperationFailedMessage(it) },
        onSuccess: (T) -> Unit
    ) {
        // The progress dialog is hidden before the result is dispatched, for both Success and
        // Error.
        viewState.showProgress(true)
        request
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                viewState.showProgress(false)
                when (it) {
                    is Result.Success -> onSuccess(it.response)
                    is Result.Error -> onError(it.message)
                }
            }
            .addTo(compositeDisposable)
    }

    companion object {
        /**
         * Kept as a decimal string, the form in which requestPayment receives it.
         */
        private const val CARD_CHECK_PRICE = "1.00"
    }
}
