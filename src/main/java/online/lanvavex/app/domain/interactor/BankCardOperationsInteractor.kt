package online.lanvavex.app.domain.interactor

import io.reactivex.Single
import online.lanvavex.app.DataModels.BankCard
import online.lanvavex.app.DataModels.BankCardsResponse
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi

/**
 * The user's bank cards on the backend: the list, the default card, removal, and the page on which
 * a new card is attached. Each card operation answers with the cards as they are then.
 */
class BankCardOperationsInteractor(private val backendService: RestApi) {

    fun getCards(): Single<Result<BankCardsResponse>> = backendService.getBankCards()

    fun makeDefault(bankCard: BankCard): Single<Result<BankCardsResponse>> = backendService.setDefaultBankCard(bankCard.id)

    fun remove(bankCard: BankCard): Single<Result<BankCardsResponse>> = backendService.removeBankCard(bankCard.id)

    fun getPaymentPageUri(): Single<Result<String>> = Single.create { emitter ->
        backendService.getPaymentPageUri(object : RestApi.ResponseCallback<String> {
            override fun onSuccess(responseData: String) {
                emitter.onSuccess(Result.Success(responseData))
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                emitter.onSuccess(Result.Error(code, message))
            }
        })
    }
}
