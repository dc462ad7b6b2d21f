package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.domain.interactor.LoginInteractor
import online.lanvavex.app.domain.interactor.SmsSignInInteractor
import online.lanvavex.app.presentation.view.SignInView

/**
 * SMS sign-in, first step: a valid phone number, then a captcha from the backend (answered by a
 * push, or typed by the user), then the code is requested. Backend answers arrive on network
 * threads and are handed to the view on the main thread.
 */
@InjectViewState
class SmsLoginPresenter(
        private val loginInteractor: LoginInteractor,
        private val smsSignInInteractor: SmsSignInInteractor,
        private val brandingDataRepository: BrandingDataRepository
) : MvpPresenter<SignInView>() {
    private var phoneNumber = ""

    fun getBrandingInfo(): BrandingInfo? = brandingDataRepository.cachedBrandingInfo

    fun onAttach() {
        showSubmitButton()
    }

    fun onPhoneNumberChanged(phone: String) {
        phoneNumber = phone
        showSubmitButton()
    }

    fun onCaptchaChanged(text: String) {
        smsSignInInteractor.captchaCache?.mUserInputCaptcha = text
        showSubmitButton()
    }

    /**
     * Without a captcha yet, one is fetched first; with its answer, the code is requested. A
     * backend that gives no captcha is asked for the code straight away.
     */
    fun onSubmitClick() {
        if (smsSignInInteractor.captchaCache != null) {
            viewState.startSmsUserConsent()
            return
        }
        viewState.showLoading(true)
        smsSignInInteractor.getCaptcha(object : SmsSignInInteractor.LoadCaptchaCallback {
            override fun onResult(captcha: CaptchaModel) = onUi {
                viewState.showLoading(false)
                viewState.startSmsUserConsentWithoutCaptcha(captcha)
            }

            override fun onDataNotAvailable() = onUi {
                viewState.showLoading(false)
                viewState.startSmsUserConsent()
            }
        })
    }

    fun onRefreshCaptchaClick() {
        smsSignInInteractor.getCaptcha(object : SmsSignInInteractor.LoadCaptchaCallback {
            override fun onResult(captcha: CaptchaModel) = onUi {
                viewState.stopRefreshAnimation()
                viewState.showCaptcha(captcha)
                showSubmitButton()
            }

            override fun onDataNotAvailable() = onUi {
                viewState.stopRefreshAnimation()
                viewState.showError(SignInView.ErrorCode.CaptchaRequestError, null)
            }
        })
    }

    /**
     * A captcha answers one request, so it is dropped whatever the backend says.
     */
    fun requestSms() {
        viewState.showLoading(true)
        smsSignInInteractor.requestSmsCode(phoneNumber, null, object : SmsSignInInteractor.SmsTokenCallback {
            override fun onSuccess(smsToken: SmsToken) = onUi {
                dropCaptcha()
                viewState.showSmsVerificationScreen()
            }

            override fun onError(message: String?) = onUi {
                dropCaptcha()
                viewState.showError(SignInView.ErrorCode.SmsCodeRequestError, message)
            }
        })
    }

    private fun dropCaptcha() {
        smsSignInInteractor.captchaCache = null
        viewState.showLoading(false)
        viewState.hideCaptcha()
        showSubmitButton()
    }

    private fun showSubmitButton() {
        val captcha = smsSignInInteractor.captchaCache
        viewState.showSubmitButton(loginInteractor.isPhoneValid(phoneNumber)
                && (captcha == null || !captcha.mUserInputCaptcha.isNullOrEmpty()))
    }

    private fun onUi(action: () -> Unit) {
        AndroidSchedulers.mainThread().scheduleDirect(action)
    }
}
