/*
 * Shows the cached phone and token status and takes the code as typed, trimmed. The code goes
 * through SmsSignInInteractor, either to sign in or to import an account. Both calls share one
 * callback that posts to the main thread and clears the spinner. It then opens the map, shows an
 * error, or picks a sign-up screen by the reject reason.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.domain.interactor.SmsSignInInteractor
import online.lanvavex.app.domain.interactor.SmsSignInInteractor.RejectReason
import online.lanvavex.app.presentation.view.SmsVerificationView
import online.lanvavex.app.presentation.view.SmsVerificationView.ErrorCode

/**
 * SMS sign-in, second step: the code sent to the phone the first step asked for (the session's
 * SmsSignInInteractor remembers it). A known user lands on the map, a new one goes on to sign up.
 */
@InjectViewState
class SmsVerificationPresenter(
        private val smsSignInInteractor: SmsSignInInteractor,
        private val configRepository: ConfigRepository,
        userSettingsRepository: UserSettingsRepository
) : MvpPresenter<SmsVerificationView>() {
    private var smsCode = ""

    fun onAttach() {
        // phoneToTokenCache is destructured as a pair: the phone number and the token from the
        // last code request.
        val (phone, token) = smsSignInInteractor.phoneToTokenCache
        viewState.showPhoneNumber(phone)
        viewState.showTokenStatus(token)
        // smsCode outlives a re-attach, so a code already typed keeps the button enabled.
        viewState.showSubmitButton(smsCode.isNotBlank())
    }

    fun onSmsCodeChanged(code: String) {
        // Trimmed here, so isNotEmpty agrees with the isNotBlank check in onAttach: " 1234 "
        // becomes "1234" and enables submit, while "   " becomes empty and disables it.
        smsCode = code.trim()
        viewState.showSubmitButton(smsCode.isNotEmpty())
    }

    fun onSubmitClick() {
        viewState.showLoading(true)
        smsSignInInteractor.signIn(smsCode = smsCode, smsSignInCallback = signInCallback)
    }

    fun onResendCodeClick() {
        viewState.showLoading(true)
        // Resends to the cached phone with null as the second argument, as the first step does;
        // success clears the typed code and shows the new token's status.
        smsSignInInteractor.requestSmsCode(smsSignInInteractor.phoneToTokenCache.first, null, object : SmsSignInInteractor.SmsTokenCallback {
            override fun onSuccess(smsToken: SmsToken) = onUi {
                viewState.showLoading(false)
                viewState.clearCodeInput()
                viewState.showTokenStatus(smsToken)
            }

            override fun onError(message: String?) = onUi {
                viewState.showLoading(false)
                viewState.showError(ErrorCode.UnexpectedError)
            }
        })
    }

    /**
     * The user agreed to bring the account over from the partners' databases: the code just
     * confirmed signs in through the import.
     */
    fun saveImports(aki: Boolean, deltaPlan: Boolean, fc: Boolean, ab: Boolean) {
        // With all four flags false, nothing is sent and no spinner is shown.
        if (aki || deltaPlan || fc || ab) smsSignInInteractor.import(smsCode = smsCode, smsSignInCallback = signInCallback)
    }

    private val signInCallback = object : SmsSignInInteractor.SmsSignInCallback {
        override fun onSuccess(sessionData: SessionData) = onUi {
            viewState.showLoading(false)
            viewState.showMap()
        }

        override fun onError() = onUi {
            viewState.showLoading(false)
            viewState.showError(ErrorCode.UnexpectedError)
        }

        override fun onReject(reason: RejectReason, sessionData: SessionData) = onUi {
            viewState.showLoading(false)
            when (reason) {
                RejectReason.WrongCode -> {
                    // Only a wrong code clears the input; the other rejections leave it in place.
                    viewState.clearCodeInput()
                    viewState.showError(ErrorCode.WrongCode)
                }
                RejectReason.MaxNumberOfAttemptsExceeded -> viewState.showError(ErrorCode.ExceededAttempts)
                RejectReason.CodeHasExpired -> viewState.showError(ErrorCode.CodeHasExpired)
                RejectReason.UserBlocked -> viewState.showError(ErrorCode.UserBlocked)
                // The config flag chooses the chat sign-up; otherwise the registration screen is
                // told whether the session allows import.
                RejectReason.UserNotFound -> if (configRepository.androidSignupChat) {
                    viewState.showChatRegistrationScreen()
                } else {
                    viewState.showRegistrationScreen(sessionData.canImport)
                }
            }
        }
    }

    /**
     * scheduleDirect posts the action to the main thread even when called from it, so the action
     * runs after the current call returns.
     */
    private fun onUi(action: () -> Unit) {
        AndroidSchedulers.mainThread().scheduleDirect(action)
    }
}
