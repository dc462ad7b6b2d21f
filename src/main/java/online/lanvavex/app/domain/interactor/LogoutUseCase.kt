package online.lanvavex.app.domain.interactor

import android.util.Log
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
     * Ends the session on the backend and forgets it here at once, with the stored credentials the
     * loading screen would sign in with again.
     */
    fun logout() {
        pushService.unregisterToken()
        restApi.logout(object : RestApi.ResponseCallback<Unit> {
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
