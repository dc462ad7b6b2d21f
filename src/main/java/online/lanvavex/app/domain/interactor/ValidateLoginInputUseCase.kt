package online.lanvavex.app.domain.interactor

/**
 * A password sign-in needs a login and a password of the length sign-up demands.
 */
class ValidateLoginInputUseCase {
    fun validate(login: String, password: String) = login.isNotBlank() && password.length >= MIN_PASSWORD_LENGTH

    companion object {
        const val MIN_PASSWORD_LENGTH = 6
    }
}
