/*
 * Its only command runs once, so a recreated screen does not open the store page again.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * The rate-the-app prompt.
 */
@StateStrategyType(OneExecutionStateStrategy::class)
interface RateAppView : MvpView {
    fun openStorePage()
}
