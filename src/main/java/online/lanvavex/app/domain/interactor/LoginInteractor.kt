package online.lanvavex.app.domain.interactor

/**
 * Checks what the sign-in screens take as the user types: a phone number for an SMS code, or a
 * login (an e-mail address or a phone number) for the password.
 */
class LoginInteractor(
        private val validateEmailFormatUseCase: ValidateEmailFormatUseCase,
        private val validatePhoneFormatUseCase: ValidatePhoneFormatUseCase
) {
    fun isPhoneValid(phone: String) = validatePhoneFormatUseCase.validate(phone)

    fun isLoginValid(login: String) = validateEmailFormatUseCase.validate(login) || validatePhoneFormatUseCase.validate(login)
}
