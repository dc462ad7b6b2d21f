package online.lanvavex.app.domain.interactor

import android.util.Log
import io.reactivex.subjects.CompletableSubject
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository

class LogoutUseCase(
        private val sessionRepository: SessionRepository,
        private val restApi: RestApi,
        private val userSettingsRepository: UserSettingsRepository,
        private val brandingDataRepository: BrandingDataRepository,
        private val pushService: PushService
) {
    /**
     * Forgets the session here at once, with the stored credentials the loading screen would sign
     * in with again. On the backend the push token is removed in that session first, and the
     * session ends once the removal has answered.
     */
    fun logout() {
        val tokenRemoved = CompletableSubject.create()
        pushService.unregisterToken(userSettingsRepository.sessionId, tokenRemoved::onComplete)
        restApi.logout(tokenRemoved, object : RestApi.ResponseCallback<Unit> {
            override fun onSuccess(responseData: Unit) {
                Log.d("lanvavex", "logged out")
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                Log.e("lanvavex", "logout: $code $message")
            }
        })
        sessionRepository.clean()
        userSettingsRepository.setLogin("")
        userSettingsRepository.password = ""
        userSettingsRepository.sessionId = ""
        brandingDataRepository.clearCache()
    }
}
