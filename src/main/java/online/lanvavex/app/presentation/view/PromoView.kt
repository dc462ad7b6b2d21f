package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo

/**
 * The invite-a-friend screen: the user's promo code and the operator's bonuses for it.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface PromoView : MvpView {
    fun showPromoCode(promoCode: String)

    fun setupBrandingData(brandingInfo: BrandingInfo)
}
