package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.view.ProfileView

/**
 * Shows the signed-in user as the session last had them from the backend.
 */
@InjectViewState
class ProfilePresenter(private val sessionRepository: SessionRepository) : MvpPresenter<ProfileView>() {
    override fun onFirstViewAttach() {
        viewState.showProfileData(sessionRepository.userData)
    }
}
