/*
 * The presenter shows the phone number, the token status, the submit button and loading, and a
 * returning view gets these again. The code input, errors and moves to the map or a registration
 * screen each run only once.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.SmsToken

/**
 * The screen where the SMS code is typed.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface SmsVerificationView : MvpView {
    enum class ErrorCode {
        WrongCode,
        ExceededAttempts,
        CodeHasExpired,
        UnexpectedError,
        UserBlocked
    }

    fun showSubmitButton(toShow: Boolean)

    fun showPhoneNumber(phoneNumber: String)

    /**
     * The code is filled once, so a reattaching view does not overwrite what the user has since
     * typed.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun setSmsCode(code: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMap()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(errorCode: ErrorCode)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun clearCodeInput()

    /**
     * The flag is passed on to the registration screen as given.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRegistrationScreen(showImport: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showChatRegistrationScreen()

    /**
     * The last token status is replayed to a view that attaches again.
     */
    fun showTokenStatus(smsToken: SmsToken)

    fun showLoading(isLoading: Boolean)
}
