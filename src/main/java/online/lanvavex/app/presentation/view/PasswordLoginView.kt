/*
 * The presenter enables the submit button, shows progress, and reports an error or goes to the
 * map.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * The sign-in screen of operators that sign their users in by login and password.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface PasswordLoginView : MvpView {
    enum class ErrorCode {
        InvalidInput,
        WrongLoginOrPassword,
        UnexpectedError
    }

    fun showSubmitButton(enabled: Boolean)

    fun showLoading(isLoading: Boolean)

    /**
     * Errors run once, so a recreated screen shows only the button and loading states again, not
     * an old error.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(errorCode: ErrorCode)

    /**
     * Navigation to the map is one-off, so it is not repeated when the view attaches again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMap()
}
