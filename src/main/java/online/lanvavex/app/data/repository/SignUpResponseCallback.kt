package online.lanvavex.app.data.repository

import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.data.net.RestApi

/**
 * Stores the session a sign-up opens and reports the outcome to the sign-up screen.
 */
class SignUpResponseCallback(
    private val signUpCallback: SessionRepository.SignUpCallback,
    private val sessionRepository: SessionRepository
) : RestApi.ResponseCallback<SessionData> {
    override fun onSuccess(responseData: SessionData) {
        sessionRepository.sessionData = responseData
        signUpCallback.onSignUpSuccess(responseData)
    }

    override fun onDataNotAvailable(code: Int, message: String?) {
        signUpCallback.onError(code, message)
    }
}
