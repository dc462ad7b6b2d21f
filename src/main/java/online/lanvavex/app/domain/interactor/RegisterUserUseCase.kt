/*
 * Wraps the session repository's sign-up and the backend's captcha request. Each answer is
 * reposted through a single main-looper Handler, so the screen's own callbacks receive it on the
 * main thread. Sign-up goes through SessionRepository.signUp instead of the backend directly. The
 * captcha goes straight to RestApi. In both cases the outcome is translated only in thread, never
 * in content, except that captcha failures lose their code and message.
 */
package online.lanvavex.app.domain.interactor

import android.os.Handler
import android.os.Looper
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel

/**
 * Signs a new user up with the form and its document photos, and loads the sign-up captcha. The
 * answers come on the main thread, for the screen.
 */
class RegisterUserUseCase(
    private val sessionRepository: SessionRepository,
    private val backendService: RestApi,
    private val userSettingsRepository: UserSettingsRepository
) {
    /**
     * One Handler serves both requests. Posting makes the callback run on a later loop pass, even
     * if the answer already arrived on the main thread.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * The form is handed to SessionRepository.signUp as it is. Each outcome reaches the caller's
     * callback with the same arguments, only moved to the main thread.
     */
    fun execute(registrationModel: RegistrationModel, callback: SignUpCallback) {
        sessionRepository.signUp(registrationModel, object : SessionRepository.SignUpCallback {
            override fun onSignUpSuccess(sessionData: SessionData) {
                mainThread.post { callback.onSignUpSuccess(sessionData) }
            }

            // The error code and the possibly null message pass through unchanged.
            override fun onError(errorCode: Int, message: String?) {
                mainThread.post { callback.onError(errorCode, message) }
            }
        })
    }

    fun getCaptcha(callback: LoadCaptchaCallback) {
        backendService.getCaptcha(object : RestApi.ResponseCallback<CaptchaModel> {
            override fun onSuccess(responseData: CaptchaModel) {
                mainThread.post { callback.onResult(responseData) }
            }

            // The failure's code and message are dropped, so the screen only learns that no
            // captcha is available.
            override fun onDataNotAvailable(code: Int, message: String?) {
                mainThread.post { callback.onDataNotAvailable() }
            }
        })
    }

    /**
     * Same shape as SessionRepository.SignUpCallback, except that the error message is declared
     * nullable here.
     */
    interface SignUpCallback {
        fun onSignUpSuccess(sessionData: SessionData)

        fun onError(errorCode: Int, message: String?)
    }

    interface LoadCaptchaCallback {
        fun onResult(captchaModel: CaptchaModel)

        fun onDataNotAvailable()
    }
}
