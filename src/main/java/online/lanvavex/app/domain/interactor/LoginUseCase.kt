package online.lanvavex.app.domain.interactor

import online.lanvavex.app.data.repository.SessionRepository

class LoginUseCase(
        private val sessionRepository: SessionRepository,
        private val validateLoginInputUseCase: ValidateLoginInputUseCase
) {
    /**
     * Signs in with a login and password; returns false, sending nothing, when the input can't be
     * right.
     */
    fun execute(login: String, password: String, callback: SessionRepository.SignInCallback): Boolean {
        if (!validateLoginInputUseCase.validate(login, password)) return false
        sessionRepository.signIn(login.trim(), password, callback)
        return true
    }
}
