/*
 * Drives phone-based sign-in against the backend: requestSmsCode asks for an SMS token and
 * remembers which number it was sent to, then signIn or import send the code the user typed and
 * turn the returned login result into a callback. Each backend call answers through a
 * RestApi.ResponseCallback, which this class adapts to its own narrower callback interfaces. A
 * captcha loaded by getCaptcha is cached and reused for later token requests when the caller
 * passes none. Phone numbers are reduced to digits before they reach the backend, while the cache
 * keeps them as entered.
 */
package online.lanvavex.app.domain.interactor

import android.util.Log
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.SettingsController
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository

class SmsSignInInteractor(
        private val backendService: RestApi,
        val sessionRepository: SessionRepository,
        private val userSettingsRepository: UserSettingsRepository,
        private val analyticAggregator: AnalyticAggregator
) {
    /**
     * Filled by getCaptcha on success; requestSmsCode falls back to it when given a null model, so
     * the last loaded captcha is sent unless the caller passes one.
     */
    var captchaCache: CaptchaModel? = null
    /**
     * The number as the caller entered it, not stripped, paired with the token from the last
     * successful requestSmsCode; signIn and import take their default phone number from here, and
     * only this class can replace it.
     */
    var phoneToTokenCache: Pair<String, SmsToken> = Pair("", SmsToken())
        private set

    /**
     * Each value matches one non-LoggedIn SessionData.LoginCode, except that the server's Rejected
     * code is reported as WrongCode.
     */
    enum class RejectReason {
        WrongCode,
        MaxNumberOfAttemptsExceeded,
        UserNotFound,
        CodeHasExpired,
        UserBlocked,
    }

    /**
     * The request uses the digits-only number but the cache stores the raw string. On failure only
     * the server message reaches the callback, the numeric code is dropped, and the cache keeps
     * its previous value.
     */
    fun requestSmsCode(phoneNumber: String, model: CaptchaModel?, callback: SmsTokenCallback) {
        backendService.requestSmsToken(getRawPhoneNumber(phoneNumber), model ?: captchaCache, object : RestApi.ResponseCallback<SmsToken> {
            override fun onSuccess(smsToken: SmsToken) {
                phoneToTokenCache = Pair(phoneNumber, smsToken)
                Log.d("sms", smsToken.toString())
                callback.onSuccess(smsToken)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                callback.onError(message)
            }
        })
    }

    /**
     * The default phone number is read from phoneToTokenCache at call time, so it reflects the
     * latest successful token request. Unlike signIn, there is no UserBlocked branch, so that
     * result reaches onError, and success does not register the user with the push service.
     */
    fun `import`(phoneNumber: String = phoneToTokenCache.first, smsCode: String, smsSignInCallback: SmsSignInCallback) {
        backendService.importDB(getRawPhoneNumber(phoneNumber), smsCode, object : RestApi.ResponseCallback<SessionData> {
            override fun onSuccess(sessionData: SessionData) {
                // Stored before the result is inspected, so the session data of rejected attempts
                // is saved too.
                sessionRepository.setSessionData(sessionData)
                when (sessionData.loginResult) {
                    SessionData.LoginCode.LoggedIn -> {
                        // The negative balance flag and the refresh-token flag are set before the
                        // caller hears of success, so code in onSuccess already sees them.
                        sessionRepository.updateNegativeBalanceFlag()
                        userSettingsRepository.setIsNeedRefreshToken(true)
                        smsSignInCallback.onSuccess(sessionData)
                        analyticAggregator.setupUserInfo(sessionData.user)
                    }
                    SessionData.LoginCode.Rejected -> {
                        smsSignInCallback.onReject(RejectReason.WrongCode, sessionData)
                    }
                    SessionData.LoginCode.MaxNumberOfAttemptsExceeded -> {
                        smsSignInCallback.onReject(RejectReason.MaxNumberOfAttemptsExceeded, sessionData)
                    }
                    SessionData.LoginCode.UserNotFound -> {
                        smsSignInCallback.onReject(RejectReason.UserNotFound, sessionData)
                        // After the caller is told, the phone number as entered is written into
                        // registrationData, and the object is assigned back through the repository
                        // setter.
                        userSettingsRepository.registrationData.apply {
                            this.phoneNumber = phoneNumber
                            userSettingsRepository.registrationData = this
                        }
                    }
                    SessionData.LoginCode.CodeHasExpired -> {
                        smsSignInCallback.onReject(RejectReason.CodeHasExpired, sessionData)
                    }
                    else -> {
                        smsSignInCallback.onError()
                    }
                }
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                smsSignInCallback.onError()
            }
        })
    }

    /**
     * Same flow as import but against the sign-in endpoint, with UserBlocked reported as a
     * rejection.
     */
    fun signIn(phoneNumber: String = phoneToTokenCache.first, smsCode: String, smsSignInCallback: SmsSignInCallback) {
        backendService.smsSignIn(getRawPhoneNumber(phoneNumber), smsCode, object : RestApi.ResponseCallback<SessionData> {
            override fun onSuccess(sessionData: SessionData) {
                sessionRepository.setSessionData(sessionData)

                when (sessionData.loginResult) {
                    SessionData.LoginCode.LoggedIn -> {
                        sessionRepository.updateNegativeBalanceFlag()
                        userSettingsRepository.setIsNeedRefreshToken(true)
                        smsSignInCallback.onSuccess(sessionData)
                        analyticAggregator.setupUserInfo(sessionData.user)
                        // getInstance() may return null, hence the safe call; in that case no push
                        // registration happens.
                        MindboxPushService.getInstance()?.registerUser(sessionData)
                    }
                    SessionData.LoginCode.Rejected -> {
                        smsSignInCallback.onReject(RejectReason.WrongCode, sessionData)
                    }
                    SessionData.LoginCode.MaxNumberOfAttemptsExceeded -> {
                        smsSignInCallback.onReject(RejectReason.MaxNumberOfAttemptsExceeded, sessionData)
                    }
                    SessionData.LoginCode.UserNotFound -> {
                        smsSignInCallback.onReject(RejectReason.UserNotFound, sessionData)
                        userSettingsRepository.registrationData.apply {
                            this.phoneNumber = phoneNumber
                            userSettingsRepository.registrationData = this
                        }
                    }
                    SessionData.LoginCode.CodeHasExpired -> {
                        smsSignInCallback.onReject(RejectReason.CodeHasExpired, sessionData)
                    }
                    SessionData.LoginCode.UserBlocked -> {
                        smsSignInCallback.onReject(RejectReason.UserBlocked, sessionData)
                    }

                    else -> {
                        // Any login code without its own branch becomes a generic error that
                        // carries no session data.
                        smsSignInCallback.onError()
                    }
                }
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                // Both the code and the message from the failure are discarded; the caller only
                // learns that an error occurred.
                smsSignInCallback.onError()
            }
        })
    }

    fun getCaptcha(loadCaptchaCallback: LoadCaptchaCallback) {
        backendService.getCaptcha(object : RestApi.ResponseCallback<CaptchaModel> {
            override fun onSuccess(captchaModel: CaptchaModel) {
                // Cached before the callback runs, so a requestSmsCode with a null model issued
                // from inside onResult already uses it.
                captchaCache = captchaModel
                loadCaptchaCallback.onResult(captchaModel)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                loadCaptchaCallback.onDataNotAvailable()
            }
        })
    }

    fun getCustomMenu(locale: String) {
        backendService.getCustomItemJson(locale, object : RestApi.ResponseCallback<String> {
            override fun onSuccess(result: String) {
                // The raw string result goes straight to SettingsController; the caller receives
                // nothing on success or on failure.
                SettingsController.getInstance().setCustomMenu(result)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
            }
        })
    }

    interface SmsTokenCallback {
        fun onSuccess(smsToken: SmsToken)

        fun onError(message: String? = null)
    }

    interface LoadCaptchaCallback {
        fun onResult(captcha: CaptchaModel)
        fun onDataNotAvailable()
    }

    interface SmsSignInCallback {
        fun onSuccess(sessionData: SessionData)
        fun onError()
        fun onReject(reason: RejectReason, sessionData: SessionData)
    }

    private fun getRawPhoneNumber(phone: String): String {
        // Removes every non-digit character, e.g. "+1 (555) 010-2030" becomes "15550102030"; input
        // with no digits becomes an empty string.
        return "[^\\d]".toRegex().replace(phone, "")
    }
}
