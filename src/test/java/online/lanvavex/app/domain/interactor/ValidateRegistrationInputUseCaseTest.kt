/*
 * Checks the sign-up form rules in ValidateRegistrationInputUseCase. Each test starts from a fully
 * valid model built by filled and changes one field through its lambda, so exactly the errors for
 * that field are expected. Errors come back in a fixed field order. Whether password rules apply
 * depends on the branding's authentication mode: password mode checks them, while SMS mode and a
 * missing branding skip them. The checks for agreements, age and driving experience can each be
 * switched off on the use case.
 */
package online.lanvavex.app.domain.interactor

import android.net.Uri
import com.google.gson.Gson
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError.*
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sign-up form's rules.
 */
@RunWith(RobolectricTestRunner::class)
class ValidateRegistrationInputUseCaseTest {
    /**
     * The branding is parsed from JSON with only the authentication mode set, so no other field
     * needs a value.
     */
    private fun branding(mode: String) = Gson().fromJson("{\"authentication\":{\"authenticationMode\":\"$mode\"}}", BrandingInfo::class.java)

    private val photo = Uri.parse("file:///photo.jpg")

    /**
     * change runs last, so whatever it sets overrides the valid defaults above.
     */
    private fun filled(change: RegistrationModel.() -> Unit = {}) = RegistrationModel().apply {
        surname = "Stone"
        name = "Dana"
        email = "dana@example.org"
        phoneNumber = "+7 999 555 01 01"
        password = "secret1"
        passwordConfirmation = "secret1"
        isOlderThan = true
        isHaveDriveExperience = true
        passportFirstPage = photo
        passportRegistrationPage = photo
        driveLicenseFront = photo
        driveLicenseBack = photo
        selfieDriveLicense = photo
        termOfUse = true
        contractAgreement = true
        personalDataAgree = true
        change()
    }

    /**
     * Password mode is the default branding, so the password rules apply unless a test passes
     * another branding.
     */
    private fun errors(model: RegistrationModel, info: BrandingInfo? = branding("Password"), useCase: ValidateRegistrationInputUseCase = ValidateRegistrationInputUseCase()): List<RegistrationInputError> =
        useCase.execute(model, info).toList()

    @Test
    fun aFilledFormPassesAndAnEmptyOneNamesEveryField() {
        assertEquals(emptyList<RegistrationInputError>(), errors(filled()))
        // An empty model fails every field, and this list also fixes the order in which the use
        // case reports the errors.
        assertEquals(
            listOf(EmptySurname, EmptyName, IncorrectEmail, IncorrectPhoneNumber, IncorrectPassword, notOlderThanError, noDrivingExperienceError,
                EmptyPassportFirstPage, EmptyPassportRegistrationPage, EmptyDriveLicenseFront, EmptyDriveLicenseBack, EmptySelfieDriveLicense,
                DisagreeTermOfUse, DisagreeContractAgreement, DisagreePersonalData),
            errors(RegistrationModel())
        )
    }

    @Test
    fun anEmailNeedsAnAtAndAPhoneAnInternationalNumber() {
        // "dana@" passes while "dana.example.org" fails, so the email rule here asks for an @ and
        // nothing after it.
        assertEquals(emptyList<RegistrationInputError>(), errors(filled { email = "dana@" }))
        assertEquals(listOf(IncorrectEmail), errors(filled { email = "dana.example.org" }))
        // A number without + fails even with all eleven digits, and a short number fails even with
        // +.
        assertEquals(listOf(IncorrectPhoneNumber), errors(filled { phoneNumber = "79995550101" }))
        assertEquals(listOf(IncorrectPhoneNumber), errors(filled { phoneNumber = "+7 999 555" }))
    }

    @Test
    fun aPasswordHasSixCharactersThreeOfThemDifferentAndIsRepeated() {
        assertEquals(listOf(IncorrectPassword), errors(filled { password = "abc12"; passwordConfirmation = "abc12" }))
        // "aaaaab" has only two different characters and fails; "aaaaabc" adds a third and passes.
        assertEquals(listOf(IncorrectPassword), errors(filled { password = "aaaaab"; passwordConfirmation = "aaaaab" }))
        assertEquals(emptyList<RegistrationInputError>(), errors(filled { password = "aaaaabc"; passwordConfirmation = "aaaaabc" }))
        // Only the confirmation differs here, so the password itself passes and the single error
        // is IncorrectPasswordConfirmation.
        assertEquals(listOf(IncorrectPasswordConfirmation), errors(filled { passwordConfirmation = "secret2" }))
        // SMS sign-in needs no password, nor does a form without branding.
        assertEquals(emptyList<RegistrationInputError>(), errors(filled { password = "123"; passwordConfirmation = "" }, branding("Sms")))
        assertEquals(emptyList<RegistrationInputError>(), errors(filled { password = "" }, null))
    }

    @Test
    fun theChecksOfHiddenPartsAreOff() {
        val useCase = ValidateRegistrationInputUseCase().apply {
            validateIsOlderThan = false
            validateIsHaveDriveExperience = false
            validateTermsOfUse = false
            validateContractAgreement = false
            validatePersonalDataAgreement = false
        }
        val unchecked = filled {
            isOlderThan = false
            isHaveDriveExperience = false
            termOfUse = false
            contractAgreement = false
            personalDataAgree = false
        }
        // Each switched-off check drops its own error, while the remaining filled fields keep the
        // model otherwise valid.
        assertEquals(emptyList<RegistrationInputError>(), errors(unchecked, useCase = useCase))
    }
}
