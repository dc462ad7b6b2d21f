package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.Utils
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.domain.interactor.RateAppInteractor
import online.lanvavex.app.presentation.view.OrderCompleteView

/**
 * The summary of the ride just finished. Each summary counts towards the rate-app prompt.
 */
@InjectViewState
class OrderCompletePresenter(
        private val sessionRepository: SessionRepository,
        private val brandingDataRepository: BrandingDataRepository,
        private val rateAppInteractor: RateAppInteractor
) : MvpPresenter<OrderCompleteView>() {
    override fun onFirstViewAttach() {
        viewState.showOrderSummary()
        if (rateAppInteractor.isRateAppRequestDue()) viewState.showRateAppDialog()
    }

    /**
     * Each time the screen shows: the user's promo code and the operator's bonuses as they are now.
     */
    fun onAttach() {
        getUserData()?.promoCode?.let { viewState.showPromoCode(it) }
        viewState.setupBrandingData(getBranding())
    }

    fun onCloseReportClick() {
        viewState.close()
    }

    fun getUserData(): UserData? = sessionRepository.userData

    fun getBranding(): BrandingInfo = brandingDataRepository.cachedBrandingInfo ?: Utils.brandingInfoDefault()
}
