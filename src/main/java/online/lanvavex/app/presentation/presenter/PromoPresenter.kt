/*
 * Fills the screen once, on the first view attach, from what the session and branding repositories
 * already hold; no request is made.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.view.PromoView

/**
 * Shows the signed-in user's promo code with the bonuses the operator's branding gives for it.
 */
@InjectViewState
class PromoPresenter(
        private val sessionRepository: SessionRepository,
        private val brandingDataRepository: BrandingDataRepository
) : MvpPresenter<PromoView>() {
    override fun onFirstViewAttach() {
        // With no user data or no promo code, this call is skipped.
        sessionRepository.userData?.promoCode?.let { viewState.showPromoCode(it) }
        // With no cached branding, setup is skipped; OrderCompletePresenter uses the default
        // branding in that case.
        brandingDataRepository.cachedBrandingInfo?.let { viewState.setupBrandingData(it) }
    }
}
