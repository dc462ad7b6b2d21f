/*
 * The sign-up presenter refills the form from a RegistrationModel and marks failing fields with
 * RegistrationInputError values. It reports sign-up errors with a numeric code and shows or hides
 * a captcha image. It can then go to the map or the sign-in screen, or offer to attach a bank card
 * through a confirmation, a progress state and the payment page. The model's exposed fields are
 * what is kept between visits.
 */
package online.lanvavex.app.presentation.view

import android.net.Uri
import com.arellomobile.mvp.MvpView
import com.google.gson.annotations.Expose
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo

interface RegistrationView : MvpView {
    fun close()

    fun showLoginScreen(authenticationMode: AuthMode)

    fun fillFromModel(registrationModel: RegistrationModel)

    /**
     * The list can hold several errors, so all failing fields are marked in one call.
     */
    fun showInputErrors(inputErrors: ArrayList<RegistrationInputError>)

    /**
     * 0 and 1: the call failed; 2: the backend refused the sign-up; 3: no connection.
     */
    fun showSignUpError(errorCode: Int, message: String?)

    fun showLoading()

    fun hideLoading()

    fun showBrandingSpecificData(brandingInfo: BrandingInfo)

    fun showCaptcha(imageCaptchaBytes: ByteArray)

    fun hideCaptcha()

    fun showMap()

    fun logSignUp(user: UserData)

    fun enableBetaFunctions(enabled: Boolean)

    fun lockPhoneNumberField(locked: Boolean)

    fun showAttachCardConfirmation()

    fun showAttachCardProgress()

    fun showAttachCardDialog(paymentPageUri: String)

    fun logStartFirst()

    /**
     * What the sign-up form holds. The typed fields are kept in the settings between visits
     * (those marked @Expose); the photos and the captcha are not.
     */
    class RegistrationModel {
        // A new model starts with every text empty and every checkbox unticked.
        @Expose var surname: String = ""
        @Expose var name: String = ""
        @Expose var patronymic: String = ""
        @Expose var email: String = ""
        @Expose var phoneNumber: String = ""
        @Expose var password: String = ""
        @Expose var passwordConfirmation: String = ""
        @Expose var promoCode: String = ""
        @Expose var isOlderThan: Boolean = false
        @Expose var isHaveDriveExperience: Boolean = false
        @Expose var termOfUse: Boolean = false
        @Expose var contractAgreement: Boolean = false
        @Expose var personalDataAgree: Boolean = false
        // Photo locations are null until the user picks one.
        var passportFirstPage: Uri? = null
        var passportRegistrationPage: Uri? = null
        var driveLicenseFront: Uri? = null
        var driveLicenseBack: Uri? = null
        var selfieDriveLicense: Uri? = null
        // This is null while no captcha has been received.
        var captcha: CaptchaModel? = null
    }

    enum class RegistrationInputError {
        EmptyName,
        EmptySurname,
        IncorrectEmail,
        IncorrectPhoneNumber,
        IncorrectPassword,
        IncorrectPasswordConfirmation,
        notOlderThanError,
        noDrivingExperienceError,
        EmptyPassportFirstPage,
        EmptyPassportRegistrationPage,
        EmptyDriveLicenseFront,
        EmptyDriveLicenseBack,
        EmptySelfieDriveLicense,
        DisagreeTermOfUse,
        DisagreePersonalData,
        DisagreeContractAgreement
    }
}
