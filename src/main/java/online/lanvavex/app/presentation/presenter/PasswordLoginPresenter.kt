/*
 * Keeps the login and password as they are typed, and enables submit only when the interactor
 * accepts the login and the password is non-empty. Both are then sent through the login use case,
 * which answers through a callback. On success the callback stores the credentials and opens the
 * map; on failure it turns the backend's code into a view error.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.carBluetooth.CarBluetoothController
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.domain.interactor.LoginInteractor
import online.lanvavex.app.domain.interactor.LoginUseCase
import online.lanvavex.app.presentation.view.PasswordLoginView
import online.lanvavex.app.presentation.view.PasswordLoginView.ErrorCode

/**
 * Password sign-in. The login and password that worked are kept, so the loading screen signs the
 * user in with them on the next start (LoadingPresenter.relogin).
 */
@InjectViewState
class PasswordLoginPresenter(
        private val userSettingsRepository: UserSettingsRepository,
        brandingDataRepository: BrandingDataRepository,
        private val loginUseCase: LoginUseCase,
        private val loginInteractor: LoginInteractor,
        carBluetoothController: CarBluetoothController,
        analyticAggregator: AnalyticAggregator
) : MvpPresenter<PasswordLoginView>() {
    private var login = ""
    private var password = ""

    override fun onFirstViewAttach() {
        showSubmitButton()
    }

    fun onLoginChanged(text: String) {
        login = text
        showSubmitButton()
    }

    fun onPasswordChanged(text: String) {
        password = text
        showSubmitButton()
    }

    /**
     * The fields are copied into locals, so the callback stores the exact values that were sent,
     * even if the user edits the fields while the request is out.
     */
    fun onSubmitClick() {
        val login = login
        val password = password
        val sent = loginUseCase.execute(login, password, object : SessionRepository.SignInCallback {
            override fun onSignInSuccess(sessionData: SessionData) {
                // The login is stored trimmed, though it was sent as typed; the password is stored
                // unchanged.
                userSettingsRepository.setLogin(login.trim())
                userSettingsRepository.password = password
                viewState.showLoading(false)
                viewState.showMap()
            }

            // Code 3: the backend knows no such login and password.
            override fun onError(errorCode: Int, errorMessage: String?) {
                viewState.showLoading(false)
                viewState.showError(if (errorCode == 3) ErrorCode.WrongLoginOrPassword else ErrorCode.UnexpectedError)
            }
        })
        // When execute returns false, the request counts as not sent: the input error is shown and
        // no spinner is turned on.
        if (sent) viewState.showLoading(true) else viewState.showError(ErrorCode.InvalidInput)
    }

    /**
     * Called on first attach and after every edit, so the button follows the current login and
     * password pair.
     */
    private fun showSubmitButton() {
        viewState.showSubmitButton(loginInteractor.isLoginValid(login) && password.isNotEmpty())
    }
}
