package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.domain.interactor.RateAppInteractor
import online.lanvavex.app.presentation.view.RateAppView

/**
 * The rate-app prompt: rating opens the app's store page, and the user is not asked again.
 */
@InjectViewState
class RateAppPresenter(private val rateAppInteractor: RateAppInteractor) : MvpPresenter<RateAppView>() {
    fun onRateClick() {
        rateAppInteractor.setAppRated()
        viewState.openStorePage()
    }
}
