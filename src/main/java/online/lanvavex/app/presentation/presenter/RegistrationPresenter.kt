/*
 * Presenter for a sign-up screen built on Moxy's MvpPresenter, where view calls are queued through
 * viewState. On first attach it waits for branding info, loads the saved draft RegistrationModel,
 * fills the form, may request a captcha and sets the phone field's lock from the auth mode. Field
 * handlers change that one shared model in place. onSendButtonClick validates and submits it, and
 * success leads to an optional bank-card step and then the map screen. The draft is saved on stop
 * and again on destroy unless sign-up succeeded. brandingInfoWrapper is only set once branding
 * arrives, so send and redirect need that first emission.
 */
package online.lanvavex.app.presentation.presenter

import android.net.Uri
import android.util.Log
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.PotentialClient
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.DataModels.brandinginfo.SignUpDocuments
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase
import online.lanvavex.app.domain.interactor.RegisterUserUseCase
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase
import online.lanvavex.app.presentation.di.ActivityScope
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel
import online.lanvavex.app.utils.KotlinUtils

@InjectViewState
@ActivityScope
class RegistrationPresenter(
    private val userSettingsRepository: UserSettingsRepository,
    private val brandingDataRepository: BrandingDataRepository,
    private val validateRegistrationInputUseCase: ValidateRegistrationInputUseCase,
    private val registerUserUseCase: RegisterUserUseCase,
    private val attachBankCardUseCase: AttachBankCardUseCase,
    private val analyticAggregator: AnalyticAggregator,
    private val unfinishedRegistrationUseCase: UnfinishedRegistrationUseCase
) : MvpPresenter<RegistrationView>() {

    /**
     * Holds the branding subscription from onFirstViewAttach; onDestroy disposes it.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * lateinit, so reading it before the first non-null branding emission throws
     * UninitializedPropertyAccessException; onSendButtonClick and redirectToLogin read it.
     */
    private lateinit var brandingInfoWrapper: BrandingInfoWrapper
    /**
     * Replaced by the repository's saved draft on each branding emission; every field handler
     * writes into whatever instance is current.
     */
    var registrationModel = RegistrationModel()
    /**
     * Set to a fixed key naming the last text field or document photo changed. Phone and checkbox
     * handlers leave it unchanged.
     */
    var rowString: String = ""
    /**
     * Latches on the first non-blank text in a tracked field, so logStartFirst is sent at most
     * once per presenter.
     */
    private var isStart = false
    /**
     * Set only in onSignUpSuccess; while true, onExit neither saves the draft nor reports an
     * unfinished registration.
     */
    private var isRegistrationPassed = false
    var isButtonSubmit = false

    override fun onFirstViewAttach() {
        // The whole block runs again on every emission, so a later branding update reloads
        // registrationModel from the repository and refills the view.
        brandingDataRepository.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A null value means no branding is cached. Without it the form can't be set up,
                // so the error is logged and the screen closes.
                val brandingInfo = it.value
                if (brandingInfo == null) {
                    KotlinUtils.logException(MissingCacheException("branding: $it"))
                    viewState.close()
                    return@subscribe
                }
                brandingInfoWrapper = BrandingInfoWrapper(brandingInfo)
                registrationModel = userSettingsRepository.registrationData

                // The referrer promo code only fills an empty field, so a saved code wins. For
                // example, a saved "" with referrer "ABC" becomes "ABC", and a saved "XYZ" stays
                // "XYZ".
                if (registrationModel.promoCode.isEmpty()) {
                    registrationModel.promoCode = userSettingsRepository.referrerPromoCode
                }

                with(registrationModel) {
                    viewState.fillFromModel(this)
                }

                brandingInfoWrapper.brandingInfo
                    .also(this.viewState::showBrandingSpecificData)
                    .also {
                        // A captcha is fetched only when branding asks for one. The result comes
                        // back through LoadCaptchaCallbackImpl, which stores it in the model.
                        if (it.settings.isUseCaptchaOnSignUp) {
                            registerUserUseCase.getCaptcha(LoadCaptchaCallbackImpl())
                        }
                    }

                viewState.enableBetaFunctions(userSettingsRepository.isBetaFunctionsEnabled)

                // Sms locks the phone field and Password unlocks it; any other mode leaves the
                // field as the view has it.
                when (brandingInfo.authentication.authenticationMode) {
                    AuthMode.Sms -> viewState.lockPhoneNumberField(true)
                    AuthMode.Password -> viewState.lockPhoneNumberField(false)
                    else -> {
                    }
                }
            }.addTo(compositeDisposable)
    }

    fun onSendButtonClick() {
        isButtonSubmit = true

        // Forced to true before validation, so the personal-data checkbox state from the view
        // never fails this check.
        registrationModel.personalDataAgree = true

        val validationResult =
            validateRegistrationInputUseCase.execute(registrationModel, brandingInfoWrapper.brandingInfo)
        // An empty result means no input errors; otherwise the errors go to showInputErrors and
        // nothing is sent.
        if (validationResult.isEmpty()) {
            viewState.showLoading()
            Analytics.event(Analytics.AnalyticsEvent.signup_submit_sent, "", 0)
            registerUserUseCase.execute(registrationModel, object : RegisterUserUseCase.SignUpCallback {
                override fun onSignUpSuccess(sessionData: SessionData) {
                    Analytics.event(Analytics.AnalyticsEvent.signup_submit_ok, "", 0)
                    viewState.logSignUp(sessionData.user!!)
                    Log.d("lanvavex", "Регистрация успешна")
                    isRegistrationPassed = true
                    // Clearing the stored draft and session means a reopened screen starts blank.
                    userSettingsRepository.registrationData = RegistrationModel()
                    userSettingsRepository.setRegistrationSession("")
                    analyticAggregator.setupUserInfo(sessionData.user)
                    viewState.hideLoading()
                    viewState.showAttachCardConfirmation()
                }

                override fun onError(errorCode: Int, message: String?) {
                    viewState.hideLoading()
                    // callback error codes are mapped to the view's error kinds
                    when (errorCode) {
                        // Codes 0 and 1 swap kinds, 2 keeps its kind and 3 drops the server
                        // message. For example, errorCode 0 with "taken" shows kind 1 with
                        // "taken".
                        0 -> viewState.showSignUpError(1, message)
                        1 -> viewState.showSignUpError(0, message)
                        2 -> viewState.showSignUpError(2, message)
                        3 -> viewState.showSignUpError(
                            3,
                            null
                        )
                        else -> {
                            // An unknown code is logged with this class name and then shown like
                            // code 2, so the user still sees an error.
                            analyticAggregator.logException(
                                IllegalStateException("Unexpected errorCode - $errorCode; Occurred in ${javaClass.simpleName} onError()"),
                                null
                            )
                            viewState.showSignUpError(2, message)
                        }
                    }
                }
            })
        } else {
            viewState.showInputErrors(validationResult)
        }
    }

    fun onAttachBankCardClick() {
        viewState.showAttachCardProgress()
        // Logout sends the user to login, a payment URI opens the card dialog and completion moves
        // on to the map.
        attachBankCardUseCase.execute(object : AttachBankCardUseCase.Callback {

            override fun onLoggedOut() {
                redirectToLogin()
            }

            override fun onUriReceived(paymentPageUri: String) {
                viewState.showAttachCardDialog(paymentPageUri)
            }

            override fun onComplete() {
                loginUser()
            }
        })
    }

    fun onSkipAttachBankCardClick() {
        loginUser()
    }

    //row handler
    fun onSurnameChanged(surname: String) {
        registrationModel.surname = surname
        if (!isStart){
            // Spaces are stripped before the check, so "   " does not count as a start. The extra
            // isNotEmpty in the other handlers gives the same result.
            if(surname.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "surname"
    }

    fun onNameChanged(name: String) {
        registrationModel.name = name
        if (!isStart){
            if(name.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "name"
    }

    fun onPatronymicChanged(patronymic: String) {
        registrationModel.patronymic = patronymic
        if (!isStart){
            if(patronymic.isNotEmpty() && patronymic.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "patronymic"
    }

    fun onEmailChanged(email: String) {
        registrationModel.email = email
        if (!isStart){
            if(email.isNotEmpty() && email.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "email"
    }

    fun onPhoneNumberChanged(phoneNumber: String) {
        // Phone changes don't set isStart or rowString, so typing only a phone never sends
        // logStartFirst.
        registrationModel.phoneNumber = phoneNumber
        Log.d("lanvavex", phoneNumber)
    }

    fun onPasswordChanged(password: String) {
        registrationModel.password = password
        if (!isStart){
            if(password.isNotEmpty() && password.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "password"
    }

    fun onPasswordConfirmationChanged(passwordConfirmation: String) {
        registrationModel.passwordConfirmation = passwordConfirmation
        if (!isStart){
            if(passwordConfirmation.isNotEmpty() && passwordConfirmation.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "passwordConfirmation"
    }

    fun onPromoCodeChanged(promoCode: String) {
        registrationModel.promoCode = promoCode
        if (!isStart){
            if(promoCode.isNotEmpty() && promoCode.replace(" ", "").isNotEmpty()) {
                isStart = true
                viewState.logStartFirst()
            }
        }
        rowString = "promoCode"
    }

    fun onOlderThanCheckChanged(isOlderThan: Boolean) {
        registrationModel.isOlderThan = isOlderThan
    }

    fun onDriveExperienceCheckChanged(isHaveDriveExperience: Boolean) {
        registrationModel.isHaveDriveExperience = isHaveDriveExperience
    }

    fun onPassportFirstPagePicked(selectedImageUri: Uri) {
        registrationModel.passportFirstPage = selectedImageUri
        rowString = "PassportFirstPage"
    }

    fun onPassportRegistrationPicked(selectedImageUri: Uri) {
        registrationModel.passportRegistrationPage = selectedImageUri
        rowString = "PassportRegistration"
    }

    fun onDriveLicenseFrontPicked(selectedImageUri: Uri) {
        registrationModel.driveLicenseFront = selectedImageUri
        rowString = "DriveLicenseFront"
    }

    fun onDriveLicenseBackPicked(selectedImageUri: Uri) {
        registrationModel.driveLicenseBack = selectedImageUri
        rowString = "DriveLicenseBack"
    }

    fun onSelfieDrivePicked(selectedImageUri: Uri) {
        registrationModel.selfieDriveLicense = selectedImageUri
        rowString = "SelfieDrive"
    }

    fun onTermOfUseCheckChanged(termOfUse: Boolean) {
        registrationModel.termOfUse = termOfUse
    }

    fun onContractAgreeCheckChanged(contractAgreement: Boolean) {
        registrationModel.contractAgreement = contractAgreement
    }

    fun onPersonalDataAgreeCheckChanged(personalDataAgree: Boolean) {
        registrationModel.personalDataAgree = personalDataAgree
    }

    fun onCaptchaTextChanged(captcha: String) {
        // If no captcha has loaded yet, captcha is null and the typed text is dropped.
        registrationModel.captcha?.mUserInputCaptcha = captcha
    }

    fun onCaptchaImageClick() {
        registerUserUseCase.getCaptcha(LoadCaptchaCallbackImpl())
    }

    fun onBankCardAttachDone() {
        // Done and cancel both stop the attach use case and then go to the map.
        attachBankCardUseCase.cancel()
        loginUser()
    }

    fun onBankCardAttachCancel() {
        attachBankCardUseCase.cancel()
        loginUser()
    }

    /**
     * Only switches the view to the map; no login request is made here.
     */
    private fun loginUser() {
        viewState.showMap()
    }

    /**
     * Inner class so the callback can write registrationModel and reach viewState. The stored
     * captcha's image bytes are what the view shows.
     */
    inner class LoadCaptchaCallbackImpl : RegisterUserUseCase.LoadCaptchaCallback {
        override fun onResult(captchaModel: CaptchaModel) {
            Log.d("lanvavex", "New captcha requested")
            registrationModel.captcha = captchaModel
            viewState.showCaptcha(registrationModel.captcha!!.mImageBytes)
        }

        override fun onDataNotAvailable() {
            Log.d("lanvavex", "Can't receive captcha")
            viewState.hideCaptcha()
        }
    }

    /**
     * Called from the view to save the current model as the draft, with no check of
     * isRegistrationPassed.
     */
    fun onStop() {
        userSettingsRepository.registrationData = registrationModel
    }

    override fun onDestroy() {
        // Runs before the disposable is cleared and super.onDestroy, while the model is still in
        // place.
        onExit()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun onExit() {
        if (!isRegistrationPassed) {
            userSettingsRepository.registrationData = registrationModel

            // The form data is copied into a PotentialClient so an abandoned sign-up is reported
            // along with the saved draft.
            val potentialClient = PotentialClient().apply { fillFrom(registrationModel) }
            unfinishedRegistrationUseCase.execute(potentialClient)
        }
    }

    fun onBackClick() {
        redirectToLogin()
    }

    private fun redirectToLogin() {
        // The login screen is chosen by the branding auth mode, which needs brandingInfoWrapper to
        // be set.
        viewState.showLoginScreen(brandingInfoWrapper.brandingInfo.authentication.authenticationMode)
    }

    class BrandingInfoWrapper(
        val brandingInfo: BrandingInfo
    ) {
        /**
         * Password fields are shown only when sign-in is not by SMS.
         */
        val isSmsUse: Boolean
            get() = brandingInfo.authentication.authenticationMode == AuthMode.Sms

        val isShowPassword: Boolean
            get() = !isSmsUse

        /**
         * Promo is shown when any bonus is non-zero. The friend bonus uses the percent or fixed
         * value depending on usePercentsForFriendsBonus. For example, percents on, percent 0,
         * signup 100 gives true; fixed friends 0 and signup 0 gives false.
         */
        val isShowPromo: Boolean
            get() {
                val bonuses = brandingInfo.bonuses
                return (if (bonuses.usePercentsForFriendsBonus) bonuses.percentForFriendsBonus != 0 else bonuses.friendsBonus != 0)
                        || bonuses.signupBonus != 0
            }

        val signUpDocuments: List<SignUpDocuments>
            get() = brandingInfo.signUpDocuments
    }

    /**
     * These setters change flags on the shared validation use case, and the change applies to the
     * next onSendButtonClick.
     */
    fun setNeedValidateContractAgreement(isNeedValidate: Boolean) {
        validateRegistrationInputUseCase.validateContractAgreement = isNeedValidate
    }

    fun setNeedValidateTermsOfUse(isNeedValidate: Boolean) {
        validateRegistrationInputUseCase.validateTermsOfUse = isNeedValidate
    }

    fun setNeedValidatePersonalDataAgreement(isNeedValidate: Boolean) {
        validateRegistrationInputUseCase.validatePersonalDataAgreement = isNeedValidate
    }

    fun setNeedValidateIsHaveDriveExperience(isNeedValidate: Boolean) {
        validateRegistrationInputUseCase.validateIsHaveDriveExperience = isNeedValidate
    }

    fun setNeedValidateIsOlderThan(isNeedValidate: Boolean) {
        validateRegistrationInputUseCase.validateIsOlderThan = isNeedValidate
    }

    /**
     * Thrown only into the exception log when branding is missing; the view is closed after it.
     */
    private class MissingCacheException(message: String) : Exception(message)
}
