package online.lanvavex.app.domain.interactor

import io.reactivex.Single
import online.lanvavex.app.DataModels.VoucherActivationResult
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository

class ActivateVoucherUseCase(
        private val restApi: RestApi,
        private val sessionRepository: SessionRepository
) {
    /**
     * Activates a voucher code on the backend. On success the session is refreshed, so the credited
     * bonus shows in the user's balance; on failure the error carries the backend's reason (or none).
     */
    fun execute(code: String): Single<VoucherActivationResult> = Single.create { emitter ->
        restApi.activateVoucher(code, object : RestApi.ResponseCallback<VoucherActivationResult> {
            override fun onSuccess(responseData: VoucherActivationResult) {
                sessionRepository.refreshUserData()
                emitter.onSuccess(responseData)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                emitter.tryOnError(Exception(message))
            }
        })
    }
}
