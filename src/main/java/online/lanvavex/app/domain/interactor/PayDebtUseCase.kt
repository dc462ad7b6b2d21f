package online.lanvavex.app.domain.interactor

import io.reactivex.Single
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository

class PayDebtUseCase(
    private val sessionRepository: SessionRepository,
    private val backendService: RestApi
) {
    /**
     * Charges the user's debt to the default card; once paid, the user the backend reports (with
     * the balance settled) replaces the session's.
     */
    fun execute(): Single<Result<SessionData>> = backendService.payDebt()
        .doOnSuccess { result ->
            if (result is Result.Success) result.response.user?.let { sessionRepository.setUserData(it) }
        }
}
