/*
 * The presenter keeps the phone number, submit button and loading states, and a returning view
 * gets their last values. Errors, captcha changes, the SMS code screen and the SMS consent start
 * run once.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.CaptchaModel

/**
 * The SMS sign-in screen: a phone number, then a captcha when the backend sends one.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface SignInView : MvpView {
    enum class ErrorCode {
        SmsCodeRequestError,
        CaptchaRequestError
    }

    /**
     * The last enabled value is replayed, so a recreated screen keeps the button as it was.
     */
    fun showSubmitButton(value: Boolean)

    fun setPhoneNumber(value: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSmsVerificationScreen()

    fun showLoading(value: Boolean)

    /**
     * message may be null; code tells whether the SMS request or the captcha request failed.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(code: ErrorCode, message: String?)

    /**
     * Both showCaptcha and hideCaptcha run once and are not kept, so a recreated screen starts
     * without a captcha.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCaptcha(captcha: CaptchaModel)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun startSmsUserConsentWithoutCaptcha(captcha: CaptchaModel)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun hideCaptcha()

    /**
     * This method has no override, so it keeps the interface's replayed strategy and a recreated
     * screen shows the tech menu again.
     */
    fun showTechMenu()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun stopRefreshAnimation()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun startSmsUserConsent()
}
