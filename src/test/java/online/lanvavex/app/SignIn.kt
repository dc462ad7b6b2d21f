package online.lanvavex.app

import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector

/**
 * Signs in by password as the loading screen does, then refreshes the session as it does on every start.
 */
fun signIn(login: String, password: String) {
    val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
    var signedIn = false
    sessionRepository.signIn(login, password, object : SessionRepository.SignInCallback {
        override fun onSignInSuccess(sessionData: SessionData) {
            signedIn = true
        }

        override fun onError(errorCode: Int, errorMessage: String?) {}
    })
    waitOnMainThreadFor { signedIn }
    refreshSession()
}

/**
 * Refreshes the session as the app does, and waits for the answer.
 */
fun refreshSession() {
    var refreshed = false
    Injector.getInstance().provideSessionComponent().sessionRepository.refreshUserData(object : SessionRepository.RefreshCallback {
        override fun onSuccess(sessionData: SessionData) {
            refreshed = true
        }

        override fun onLoggedOut() {}

        override fun onDataNotAvailable(retry: Boolean) {}
    })
    waitOnMainThreadFor { refreshed }
}

/**
 * Signs in, then loads the operator's branding as the loading screen does.
 */
fun signInWithBranding(login: String, password: String) {
    signIn(login, password)
    var branded = false
    Injector.getInstance().provideConfigComponent().brandingDataRepository.requestBrandingInfo(
        object : BrandingDataRepository.LoadBrandingInfoCallback {
            override fun onResult(brandingInfo: BrandingInfo) {
                branded = true
            }

            override fun onDataNotAvailable() {}
        })
    waitOnMainThreadFor { branded }
}
