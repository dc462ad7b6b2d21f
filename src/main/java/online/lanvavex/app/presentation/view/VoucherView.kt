/*
 * Every command runs once except showLoading. A recreated screen sees only the spinner's last
 * state, not past results, errors or the filled code.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.VoucherActivationResult

/**
 * The voucher screen: a nine-digit code field and its activation.
 */
@StateStrategyType(OneExecutionStateStrategy::class)
interface VoucherView : MvpView {
    /**
     * This fills the field once and is not replayed, so later typing is kept.
     */
    fun fillVoucherValue(voucherCode: String)

    /**
     * The result is shown once; a recreated screen does not show it again.
     */
    fun showResult(voucherActivationresult: VoucherActivationResult)

    fun showError(error: String?)

    fun showInvalidVoucherInputError()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(show: Boolean)

    fun logActivite()
}
