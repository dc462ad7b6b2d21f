/*
 * Checks the input rules LoginInteractor and ValidateLoginInputUseCase apply before sign-in. A
 * phone needs a leading + and a complete number, and too few or too many digits fail. A login is
 * valid as either an email or such a phone. A password sign-in needs a non-blank login and at
 * least six characters.
 */
package online.lanvavex.app.domain.interactor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What the sign-in screens accept before anything is sent.
 */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    private val interactor = LoginInteractor(ValidateEmailFormatUseCase(), ValidatePhoneFormatUseCase())

    @Test
    fun aPhoneNeedsItsCountryCodeAndAllItsDigits() {
        assertEquals(listOf(true, true, false, false, false),
                listOf("+7 999 000-00-01", "+1 650 253 0000", "+7 999 000", "79990000001", "+7 999 000-00-01-99").map { interactor.isPhoneValid(it) })
    }

    @Test
    fun aLoginIsAnEmailOrAPhone() {
        assertEquals(listOf(true, true, false, false),
                listOf("anna@example.org", "+79990000001", "anna", "anna@").map { interactor.isLoginValid(it) })
    }

    @Test
    fun aPasswordSignInNeedsALoginAndSixCharacters() {
        val rule = ValidateLoginInputUseCase()
        // "secret" has exactly six characters and passes, "short" has five and fails, and a blank
        // login fails even with a good password.
        assertEquals(listOf(true, false, false),
                listOf("anna@example.org" to "secret", "anna@example.org" to "short", " " to "secret1").map { (login, password) -> rule.validate(login, password) })
    }
}
