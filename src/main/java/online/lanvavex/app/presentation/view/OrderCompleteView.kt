package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo

/**
 * The summary of a finished ride: its totals, the user's promo code and the operator's bonuses for
 * it. The rate-app prompt and closing happen once.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface OrderCompleteView : MvpView {
    fun showOrderSummary()

    fun showPromoCode(promoCode: String)

    fun setupBrandingData(brandingInfo: BrandingInfo)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRateAppDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()
}
