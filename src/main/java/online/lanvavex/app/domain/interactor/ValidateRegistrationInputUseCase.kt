/*
 * Checks a registration form and collects every problem rather than stopping at the first. execute
 * clears one shared error list, runs each field check in a fixed order and returns that same list,
 * so errors appear in check order, and a later execute empties a list the caller may still hold.
 * Five boolean switches turn off the age, driving experience, terms, contract and personal data
 * checks; the other checks run on every call. Password rules apply only when branding info is
 * present and its authentication mode is not SMS.
 */
package online.lanvavex.app.domain.interactor

import android.net.Uri
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.ArrayList
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel

class ValidateRegistrationInputUseCase {

    /**
     * Each switch is read on every execute, so it can be changed between calls; they all start
     * true, so every optional check runs by default.
     */
    var validateContractAgreement = true
    var validateTermsOfUse = true
    var validatePersonalDataAgreement = true
    var validateIsHaveDriveExperience = true
    var validateIsOlderThan = true

    /**
     * Shared by all validate methods; the single-field methods append without clearing, so calling
     * one directly adds to whatever the last execute left.
     */
    var registrationInputErrors = ArrayList<RegistrationInputError>()

    fun execute(inputDataModel: RegistrationModel, info: BrandingInfo?): ArrayList<RegistrationInputError>{
        registrationInputErrors.clear()

        // Surname is checked before name, so EmptySurname comes before EmptyName when both are
        // blank.
        validateSurname(inputDataModel.surname)
        validateName(inputDataModel.name)
        validateEmail(inputDataModel.email)
        validatePhoneNumber(inputDataModel.phoneNumber)
        validatePassword(inputDataModel.password, inputDataModel.passwordConfirmation, info)

        if (validateIsOlderThan)
            validateOlderThan(inputDataModel.isOlderThan)

        if (validateIsHaveDriveExperience)
            validateDrivingExperience(inputDataModel.isHaveDriveExperience)

        validatePassportFirstPage(inputDataModel.passportFirstPage)
        validatePassportRegistrationPage(inputDataModel.passportRegistrationPage)
        validateDriveLicenseFront(inputDataModel.driveLicenseFront)
        validateDriveLicenseBack(inputDataModel.driveLicenseBack)
        validateSelfieDriveLicense(inputDataModel.selfieDriveLicense)

        if (validateTermsOfUse)
            validateTermOfUse(inputDataModel.termOfUse)

        if (validateContractAgreement)
            validateContractAgreement(inputDataModel.contractAgreement)

        if (validatePersonalDataAgreement)
            validatePersonalDataAgree(inputDataModel.personalDataAgree)

        return registrationInputErrors
    }

    fun validateName(name: String){
        if (name.isEmpty())
            registrationInputErrors.add(RegistrationInputError.EmptyName)
    }

    fun validateSurname(surname: String){
        if (surname.isEmpty())
            registrationInputErrors.add(RegistrationInputError.EmptySurname)
    }

    fun validateEmail(email: String){
        // Only the presence of '@' is tested: "a@" passes, while a blank email fails.
        if (!email.contains("@"))
            registrationInputErrors.add(RegistrationInputError.IncorrectEmail)
    }

    fun validatePhoneNumber(phoneNumber: String){
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        try {
            // With a null default region the library can only parse numbers written in
            // international form with a leading '+'; others throw NumberParseException and get the
            // same error as a parsed but invalid number.
            val numberProto: Phonenumber.PhoneNumber = phoneUtil.parse(phoneNumber, null)
            val isValid: Boolean = phoneUtil.isValidNumber(numberProto)
            if (!isValid)
                registrationInputErrors.add(RegistrationInputError.IncorrectPhoneNumber)
        } catch (e: NumberParseException) {
            registrationInputErrors.add(RegistrationInputError.IncorrectPhoneNumber)
        }
    }

    fun validatePassword(password: String, passwordConfirmation: String, info: BrandingInfo?){
        // When branding is unknown or sign-in is by SMS, neither the password nor its confirmation
        // is checked.
        if (info == null || info.authentication.authenticationMode == AuthMode.Sms) return

        // A too-short password gets one error and returns here, so no confirmation error is added
        // on top.
        if (password.length < ValidateLoginInputUseCase.MIN_PASSWORD_LENGTH){
            registrationInputErrors.add(RegistrationInputError.IncorrectPassword)
            return
        }

        // Requires at least three distinct characters. Trace "aab1": at i=3 the set becomes a, b,
        // 1 and the loop breaks, so the password passes. Trace "ababab": the set never grows past
        // two, so at i=5 IncorrectPassword is added and the method returns without checking the
        // confirmation.
        val set = ArrayList<Char>()
        for (i  in 0 until password.length){
            if (!set.contains(password[i]))
                set.add(password[i])

            // The size test comes before the last-index test, so a third distinct character in the
            // final position still counts as a pass.
            if (set.size == 3)
                break

            if (i == password.length - 1){
                registrationInputErrors.add(RegistrationInputError.IncorrectPassword)
                return
            }
        }

        // Reached only when the password itself passed both rules.
        validatePasswordConfirmation(password, passwordConfirmation)
    }

    fun validatePasswordConfirmation(password: String, passwordConfirmation: String){
        if (password != passwordConfirmation)
            registrationInputErrors.add(RegistrationInputError.IncorrectPasswordConfirmation)
    }

    fun validateOlderThan(isOlderThan: Boolean){
        if (!isOlderThan)
            registrationInputErrors.add(RegistrationInputError.notOlderThanError)
    }

    fun validateDrivingExperience(hasDrivingExperience: Boolean){
        if (!hasDrivingExperience)
            registrationInputErrors.add(RegistrationInputError.noDrivingExperienceError)
    }

    /**
     * Each document photo is required only as a non-null Uri; what the Uri points to is not
     * inspected.
     */
    fun validatePassportFirstPage(uri: Uri?){
        if (uri == null)
            registrationInputErrors.add(RegistrationInputError.EmptyPassportFirstPage)
    }

    fun validatePassportRegistrationPage(uri: Uri?){
        if (uri == null)
            registrationInputErrors.add(RegistrationInputError.EmptyPassportRegistrationPage)
    }

    fun validateDriveLicenseFront(uri: Uri?){
        if (uri == null)
            registrationInputErrors.add(RegistrationInputError.EmptyDriveLicenseFront)
    }

    fun validateDriveLicenseBack(uri: Uri?){
        if (uri == null)
            registrationInputErrors.add(RegistrationInputError.EmptyDriveLicenseBack)
    }

    fun validateSelfieDriveLicense(uri: Uri?){
        if (uri == null)
            registrationInputErrors.add(RegistrationInputError.EmptySelfieDriveLicense)
    }

    /**
     * Every agreement check adds its error when the box is unticked and is skipped entirely while
     * its switch is off.
     */
    fun validateTermOfUse(accept: Boolean){
        if (!accept)
            registrationInputErrors.add(RegistrationInputError.DisagreeTermOfUse)
    }

    fun validatePersonalDataAgree(accept: Boolean){
        if (!accept)
            registrationInputErrors.add(RegistrationInputError.DisagreePersonalData)
    }

    fun validateContractAgreement(accept: Boolean){
        if (!accept)
            registrationInputErrors.add(RegistrationInputError.DisagreeContractAgreement)
    }

}
