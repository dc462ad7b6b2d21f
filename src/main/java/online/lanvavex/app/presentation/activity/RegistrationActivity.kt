package online.lanvavex.app.presentation.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import java.io.ByteArrayInputStream
import java.util.Locale

import kotlinx.android.synthetic.main.activity_registration.*

import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.PasswordLoginActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.Analytics.AnalyticsEvent.*
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RegistrationPresenter
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.utils.AttachCardViewDelegate
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.PhoneNumberTextWatcher
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.RoundedProgressDialog

import rx_activity_result2.RxActivityResult

class RegistrationActivity : BaseLanvavexMvpActivity(), RegistrationView {

    /**
     * Resolved lazily on first access, which is the subscription in onCreate, so the application
     * component is only asked for the repository once the activity is being created.
     */
    private val brandingDataRepository: BrandingDataRepository by lazy {
        Injector.getInstance().provideApplicationComponent().brandingDataRepository
    }

    /**
     * Assigned only in onDataLoaded. Reading it before branding data has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumberEditText: EditText

    /**
     * Both progress dialogs are created on their first show and then reused. Hiding only dismisses
     * them, so a later show call reopens the same instance instead of building a new one.
     */
    private var mSignUpProgressDialog: RoundedProgressDialog? = null
    private var attachCardProgressDialog: RoundedProgressDialog? = null
    /**
     * True while the photo instruction overlay is visible. onBackPressed checks it so Back closes
     * the overlay instead of leaving the screen.
     */
    private var isOpenInformation: Boolean = false

    override val startReceiver = false

    @InjectPresenter
    lateinit var registrationPresenter: RegistrationPresenter

    /**
     * Takes the presenter from the registration component. The !! throws if the component returns
     * null. onStop destroys this component when the activity finishes, which ties its lifetime to
     * this screen.
     */
    @ProvidePresenter
    fun providePresenter(): RegistrationPresenter {
        return Injector.getInstance().provideRegistrationComponent().registrationPresenter!!
    }

    /**
     * Presenter-driven close. It logs and hands off to launchLoading from the base activity rather
     * than calling finish here.
     */
    override fun close() {
        KotlinUtils.log("RegistrationActivity.close")
        launchLoading(this)
    }

    /**
     * Only the toolbar is configured here. The fields stay unwired until the first branding value
     * reaches onDataLoaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        setSupportActionBar(toolbar)

        // A resource flag hides the toolbar for some builds. The support action bar is still
        // configured below either way, so the home button and title settings are in place if it is
        // shown.
        toolbar.setVisibility(if (resources.getBoolean(R.bool.showToolbar)) View.VISIBLE else View.GONE)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)

        // Empty wrappers are dropped. onDataLoaded runs on the main thread once for each present
        // value, and the subscription is disposed together with createDisposable.
        brandingDataRepository.observable
                .filter(HasBrandingInfo)
                .map(UnwrapBrandingInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onDataLoaded(RegistrationPresenter.BrandingInfoWrapper(it))
                }
                .addTo(createDisposable)
    }

    /**
     * Builds the whole form from one branding value. The presenter is seeded first, then listeners
     * are attached, then the programmatic setText and isChecked calls run. Because those calls
     * fire the listeners registered earlier, the listeners must be attached before them.
     */
    private fun onDataLoaded(brandingInfoWrapper: RegistrationPresenter.BrandingInfoWrapper) {
        // With is_fio_show, the presenter gets fixed patronymic and password values directly,
        // without touching the EditTexts. The fields then look empty on screen while the presenter
        // already holds non-empty values.
        if (resources.getBoolean(R.bool.is_fio_show)) {
            registrationPresenter.onPatronymicChanged("123")
            registrationPresenter.onPasswordChanged("PASSWORD_PLACEHOLDER")
            registrationPresenter.onPasswordConfirmationChanged("PASSWORD_PLACEHOLDER")
        }

        // With vezuha, name and surname are seeded the same way, on top of the patronymic and
        // password values.
        if (resources.getBoolean(R.bool.vezuha)) {
            registrationPresenter.onNameChanged("123")
            registrationPresenter.onSurnameChanged("123")
            registrationPresenter.onPatronymicChanged("123")
            registrationPresenter.onPasswordChanged("PASSWORD_PLACEHOLDER")
            registrationPresenter.onPasswordConfirmationChanged("PASSWORD_PLACEHOLDER")
        }

        // Losing focus sends the surname analytics event. Each edit clears any error shown on the
        // layout before forwarding the text.
        val surnameEditText = surnameInputLayout.editText
        surnameEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.SURNNAME)
            }
        }
        surnameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (surnameInputLayout.isErrorEnabled()) {
                    surnameInputLayout.setErrorEnabled(false)
                    surnameInputLayout.setError(null)
                }
                // Under vezuha an emptied field never reaches the presenter as empty. For example,
                // deleting the last character gives s = "", so onSurnameChanged receives the fixed
                // value instead.
                if (s.toString().isEmpty() && resources.getBoolean(R.bool.vezuha)) {
                    registrationPresenter.onSurnameChanged("123")
                } else {
                    registrationPresenter.onSurnameChanged(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Same pattern as the surname field: focus loss is logged, the error is cleared on edit,
        // and under vezuha an empty name is replaced with the fixed value.
        val nameEditText = nameInputLayout.editText
        nameEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.NAME)
            }
        }
        nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (nameInputLayout.isErrorEnabled()) {
                    nameInputLayout.setErrorEnabled(false)
                    nameInputLayout.setError(null)
                }
                if (s.toString().isEmpty() && resources.getBoolean(R.bool.vezuha))
                    registrationPresenter.onNameChanged("123")
                else
                    registrationPresenter.onNameChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Unlike name and surname, the patronymic has no error clearing and no vezuha
        // substitution, so an empty field is forwarded as an empty string even after the seeding
        // above.
        val patronymicEditText = patronymicInputLayout.editText
        patronymicEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.PATRONYMIC)
            }
        }
        patronymicEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                registrationPresenter.onPatronymicChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The email error is cleared on each edit and the raw text is forwarded. Validation
        // happens only when the presenter reports errors through showInputErrors.
        val emailEditText = emailInputLayout.editText
        emailEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.EMAIL)
            }
        }
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (emailInputLayout.isErrorEnabled()) {
                    emailInputLayout.setErrorEnabled(false)
                    emailInputLayout.setError(null)
                }
                registrationPresenter.onEmailChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // The !! throws if the layout has no EditText. The presenter gets currentText from
        // PhotoNumberTextWatcher's listener rather than the raw CharSequence, so what it sees is
        // whatever that watcher reports after its own handling.
        phoneNumberEditText = phoneInputLayout.editText!!
        phoneNumberEditText.addTextChangedListener(

                PhoneNumberTextWatcher(phoneNumberEditText,
                        object : PhoneNumberTextWatcher.ChangeListener {
                            override fun onChanged(currentText: String) {
                                if (phoneInputLayout.isErrorEnabled()) {
                                    phoneInputLayout.setErrorEnabled(false)
                                    phoneInputLayout.setError(null)
                                }
                                registrationPresenter.onPhoneNumberChanged(currentText)
                            }
                        }))
        // On gaining focus the cursor jumps to the end of the current text, so typing continues
        // after any characters already in the field. Losing focus logs the phone event.
        phoneNumberEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                phoneNumberEditText.setSelection(phoneNumberEditText.getText().length)
            } else {
                logAction(FocusEditText.PHONE)
            }
        }

        val passwordEditText = passwordInputLayout.editText
        passwordEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.PASSWORD)
            }
        }
        // The password and confirmation watchers use the same clear-then-forward pattern through
        // Kotlin property syntax. Each value is forwarded on every keystroke.
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (passwordInputLayout.isErrorEnabled) {
                    passwordInputLayout.isErrorEnabled = false
                    passwordInputLayout.error = null
                }
                registrationPresenter.onPasswordChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val confirmationPasswordEditText = passwordConfirmationInputLayout.editText
        confirmationPasswordEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.PASSWORD_CONFIRM)
            }
        }
        confirmationPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (passwordConfirmationInputLayout.isErrorEnabled) {
                    passwordConfirmationInputLayout.isErrorEnabled = false
                    passwordConfirmationInputLayout.error = null
                }
                registrationPresenter.onPasswordConfirmationChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // This visibility is always overwritten by the isShowPassword block below, which sets both
        // password layouts in either branch. In SMS mode the setText calls still matter, because
        // they fire the password watchers registered above and so reach the presenter.
        if (!brandingInfoWrapper.isSmsUse) {
            passwordInputLayout.visibility = View.VISIBLE
            passwordConfirmationInputLayout.visibility = View.VISIBLE
        } else {
            // SMS sign-up needs no password, so the fields get dummy values to pass validation
            confirmationPasswordEditText.setText("123")
            passwordEditText.setText("123")
            // Under vezuha, SMS mode also fills the three name fields. That runs through their
            // watchers, so the presenter receives the same values.
            if (resources.getBoolean(R.bool.vezuha)) {
                nameEditText.setText("123")
                surnameEditText.setText("123")
                patronymicEditText.setText("123")
            }
        }
        // The promo field is hidden when either the build resource or the branding info turns it
        // off. Otherwise it keeps the visibility from the layout.
        if (!resources.getBoolean(R.bool.is_show_promo))
            promoCodeInputLayout.visibility = View.GONE
        else
            if (!brandingInfoWrapper.isShowPromo) {
                promoCodeInputLayout.visibility = View.GONE
            }

        // Final say on password visibility. For example, with isSmsUse false and isShowPassword
        // false, the fields set VISIBLE above end up GONE here.
        if(!brandingInfoWrapper.isShowPassword){
            passwordInputLayout.visibility = View.GONE
            passwordConfirmationInputLayout.visibility = View.GONE
        }else{
            passwordInputLayout.visibility = View.VISIBLE
            passwordConfirmationInputLayout.visibility = View.VISIBLE
        }

        val promoCodeEditText = promoCodeInputLayout.editText
        promoCodeEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.PROMO_CODE)
            }
        }
        promoCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (promoCodeInputLayout.isErrorEnabled) {
                    promoCodeInputLayout.isErrorEnabled = false
                    promoCodeInputLayout.error = null
                }
                registrationPresenter.onPromoCodeChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Each switch clears its label's error, which showInputErrors set, before forwarding the
        // new state. This is the only place that error is cleared.
        olderThanCheckBox.setOnCheckedChangeListener { _, isChecked ->
            olderThanLabel.error = null
            registrationPresenter.onOlderThanCheckChanged(isChecked)
        }
        drivingExperienceCheckBox.setOnCheckedChangeListener { _, isChecked ->
            drivingExperienceLabel.error = null
            registrationPresenter.onDriveExperienceCheckChanged(isChecked)
        }

        // This click listener is replaced later by setupLink if the branding links carry a
        // non-empty rulesUrl. setOnClickListener keeps only the last listener.
        if (resources.getBoolean(R.bool.is_show_terms)) {
            termOfUseLabel.setOnClickListener {
                ShowUrlService.showUrl(this@RegistrationActivity, Constants.getServerUrl() + "/Content/profile/tpl/profile.terms.html", null)
            }
        } else {
            termOfUseLabel.visibility = View.GONE
        }

        // One entry per document photo. The presenter callback and image display are stored as
        // member references, so a single click handler and selectPicture serve all five. The
        // logAction value also decides the camera type in selectPicture.
        val photoDatas = listOf(
                PhotoData(
                        button = passportFirstPage,
                        label = passportFirstPageLabel,
                        instructionsText = R.string.registration_itentity_front,
                        instructionsDrawable = R.drawable.doki_01,
                        presenterCallback = RegistrationPresenter::onPassportFirstPagePicked,
                        showImage = RegistrationActivity::showPassportFirstPageImage,
                        logAction = FocusEditText.PASSPORT_FIRST_PAGE
                ),
                PhotoData(
                        button = passportRegistrationPage,
                        label = passportRegistrationPageLabel,
                        instructionsText = R.string.registration_identity_back,
                        instructionsDrawable = R.drawable.doki_02,
                        presenterCallback = RegistrationPresenter::onPassportRegistrationPicked,
                        showImage = RegistrationActivity::showPassportRegistrationPageImage,
                        logAction = FocusEditText.PASSPORT_REGISTRATION
                ),
                PhotoData(
                        button = driveLicenseFront,
                        label = driveLicenseFrontLabel,
                        instructionsText = R.string.registration_license_front,
                        instructionsDrawable = R.drawable.doki_03,
                        presenterCallback = RegistrationPresenter::onDriveLicenseFrontPicked,
                        showImage = RegistrationActivity::showDriveLicenseFrontImage,
                        logAction = FocusEditText.DRIVE_LICENSE
                ),
                PhotoData(
                        button = driveLicenseBack,
                        label = driveLicenseBackLabel,
                        instructionsText = R.string.registration_license_back,
                        instructionsDrawable = R.drawable.doki_04,
                        presenterCallback = RegistrationPresenter::onDriveLicenseBackPicked,
                        showImage = RegistrationActivity::showDriveLicenseBackImage,
                        logAction = FocusEditText.DRIVE_LICENSE_BACK
                ),
                PhotoData(
                        button = selfieDriveLicense,
                        label = selfieDriveLicenseLabel,
                        instructionsText = R.string.registration_selfie,
                        instructionsDrawable = R.drawable.doki_05,
                        presenterCallback = RegistrationPresenter::onSelfieDrivePicked,
                        showImage = RegistrationActivity::showSelfieDriveLicenseImage,
                        logAction = FocusEditText.SELFIE_DRIVE_LICENSE
                )
        )

        // Read once here. Every photo button then either shows the instruction overlay first or
        // goes straight to the camera.
        val showInstruction = resources.getBoolean(R.bool.registration_documents_instruction)

        for (photoData in photoDatas) {
            // The companion's handler is static, so the activity is passed in explicitly as its
            // view argument.
            photoData.button.setOnClickListener {
                onPhotoButtonClick(showInstruction, this, photoData, it)
            }
        }

        // Agreement switch one forwards its state and sends analytics on every change, including
        // changes made in code below.
        findViewById<SwitchCompat>(R.id.termOfUseCheckBox).setOnCheckedChangeListener { _, isChecked ->
            termOfUseAgreeLabel.error = null
            registrationPresenter.onTermOfUseCheckChanged(isChecked)
            Analytics.event(Analytics.AnalyticsEvent.signup_agreement_checkbox_1, "", 0)
        }
        // Documents are matched to rows by position: index 0 is terms of use, 1 is the contract
        // and 2 is personal data. For example, with two documents the first two labels get their
        // confirmation text, and the personal-data row is hidden unless anytime_kz is set.
        val signUpDocuments = brandingInfoWrapper.signUpDocuments

        if (!signUpDocuments.isEmpty()) {
            val spannableString = SpannableString(brandingInfoWrapper.signUpDocuments[0].confirmationString)
            // The whole label is underlined so it reads as a link. The click listeners below open
            // the matching document.
            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
            termOfUseAgreeLabel.text = spannableString
        }

        // Setting isChecked fires the listener above when the state actually changes, which also
        // sends its analytics event. The explicit presenter call covers a switch that was already
        // checked.
        if (resources.getBoolean(R.bool.is_check_registration)) {
            findViewById<SwitchCompat>(R.id.termOfUseCheckBox).isChecked = true
            registrationPresenter.onTermOfUseCheckChanged(true)
        }

        // Opens the first document's URL, or falls back to the server's EULA PDF wrapped in an
        // embedded viewer URL when branding supplies no documents.
        findViewById<TextView>(R.id.termOfUseAgreeLabel).setOnClickListener {

            val browserIntent = Intent(Intent.ACTION_VIEW)
            if (signUpDocuments.isEmpty()) {
                browserIntent.data = Uri.parse(
                        "http://docs.google.com/gview?embedded=true&url=" + Constants.getServerUrl() + "/Content/docs/pdf/eula.pdf")
            } else {
                browserIntent.data = Uri.parse(signUpDocuments[0].url)
            }
            startActivity(browserIntent)
        }
        findViewById<SwitchCompat>(R.id.contractAgreeCheckBox).setOnCheckedChangeListener { _, isChecked ->
            contractAgreeLabel.error = null
            registrationPresenter.onContractAgreeCheckChanged(isChecked)
            Analytics.event(Analytics.AnalyticsEvent.signup_agreement_checkbox_2, "", 0)
        }

        // The contract switch is always given an explicit state here, unlike the terms switch, so
        // the presenter starts with a known value either way.
        if (resources.getBoolean(R.bool.is_check_registration)) {
            findViewById<SwitchCompat>(R.id.contractAgreeCheckBox).isChecked = true
            registrationPresenter.onContractAgreeCheckChanged(true)
        } else {
            findViewById<SwitchCompat>(R.id.contractAgreeCheckBox).isChecked = false
            registrationPresenter.onContractAgreeCheckChanged(false)
        }

        if (signUpDocuments.size > 1) {
            val spannableString = SpannableString(brandingInfoWrapper.signUpDocuments[1].confirmationString)
            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
            findViewById<TextView>(R.id.contractAgreeLabel).text = spannableString
        }
        // With anytime_kz a fixed page is shown through ShowUrlService. Otherwise the second
        // document or a fallback PDF opens through a system chooser.
        findViewById<TextView>(R.id.contractAgreeLabel).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            if (resources.getBoolean(R.bool.anytime_kz)) {
                ShowUrlService.showUrl(this@RegistrationActivity, "https://partner.example/contract.html")
            } else {
                if (signUpDocuments.size > 1) {
                    browserIntent.data = Uri.parse(
                            signUpDocuments[1].url)
                } else {
                    browserIntent.data = Uri.parse(
                            "http://docs.google.com/gview?embedded=true&url=" + Constants.getServerUrl() + "/Content/docs/pdf/contract.pdf")
                }
                startActivity(Intent.createChooser(browserIntent, "Просмотреть с помощью"))
            }
        }
        findViewById<SwitchCompat>(R.id.personalDataAgreeCheckBox).setOnCheckedChangeListener { _, isChecked ->
            personalDataAgreeLabel.error = null
            registrationPresenter.onPersonalDataAgreeCheckChanged(isChecked)
            Analytics.event(Analytics.AnalyticsEvent.signup_agreement_checkbox_3, "", 0)
        }
        // With anytime_kz this block is skipped, so the personal-data row stays visible with its
        // layout text whatever the document count.
        if (!resources.getBoolean(R.bool.anytime_kz)) {
            if (signUpDocuments.size > 2) {
                val spannableString = SpannableString(brandingInfoWrapper.signUpDocuments[2].confirmationString)
                spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
                findViewById<TextView>(R.id.personalDataAgreeLabel).text = spannableString

            } else {
                findViewById<TextView>(R.id.personalDataAgreeLabel).visibility = View.GONE
                findViewById<SwitchCompat>(R.id.personalDataAgreeCheckBox).visibility = View.GONE
            }
        }
        // Mirrors the contract label: a fixed page under anytime_kz, otherwise the third document
        // or a fallback PDF in a chooser.
        findViewById<TextView>(R.id.personalDataAgreeLabel).setOnClickListener {
            if (resources.getBoolean(R.bool.anytime_kz)) {
                ShowUrlService.showUrl(this@RegistrationActivity, "https://partner.example/contract.html")
            } else {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                if (signUpDocuments.size > 2) {
                    browserIntent.data = Uri.parse(
                            signUpDocuments[2].url)
                } else {
                    browserIntent.data = Uri.parse(
                            "http://docs.google.com/gview?embedded=true&url=" + Constants.getServerUrl() + "/Content/docs/pdf/private_data.pdf")
                }
                startActivity(Intent.createChooser(browserIntent, "Просмотреть с помощью"))
            }
        }

        // Runs after the document-based listeners, so a non-empty branding link replaces the click
        // handler set above. A missing link hides the whole container, and for the terms row the
        // container is the label itself.
        brandingInfoWrapper.brandingInfo.links?.apply {
            setupLink(termOfUseLabel, termOfUseLabel, rulesUrl)
            setupLink(termOfUseAgreeContainer, termOfUseAgreeLabel, licenceAgreementUrl)
            setupLink(contractAgreeLabelContainer, contractAgreeLabel, contractUrl)
            setupLink(personalDataAgreeContainer, personalDataAgreeLabel, privateDataProcessingConsent)
        }

        if ("com.example.first" .contains("com.example.second.app")) {
            termOfUseAgreeContainer.visibility = View.GONE
            personalDataAgreeContainer.visibility = View.GONE
        }
        // The show_terms resource can hide the terms agreement row regardless of branding.
        if(!resources.getBoolean(R.bool.show_terms)) {
            termOfUseAgreeContainer.visibility = View.GONE
        }
        // Tapping the captcha image and the refresh button both ask the presenter for a new
        // captcha. The image arrives later through showCaptcha.
        captchaImage.setOnClickListener {
            registrationPresenter.onCaptchaImageClick()
        }
        // The captcha text is forwarded on every edit without any error handling. Focus loss logs
        // the captcha event.
        val captchaText = captchaInputLayout.editText
        captchaText!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                registrationPresenter.onCaptchaTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        captchaText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                logAction(FocusEditText.CAPTCHA)
            }
        }
        refreshCaptchaButton.setOnClickListener {
            registrationPresenter.onCaptchaImageClick()
        }
        // Submission goes entirely through the presenter. It answers with showInputErrors,
        // showLoading, showSignUpError or showMap.
        doneButton.setOnClickListener {
            registrationPresenter.onSendButtonClick()
        }
        // These checks read the visibility settled by all the code above, so they must stay at the
        // end. Each hidden agreement is dropped from the presenter's validation, which keeps an
        // invisible switch from blocking sign-up.
        if (contractAgreeLabelContainer.getVisibility() == View.GONE) {
            registrationPresenter.setNeedValidateContractAgreement(false)
        }
        if (termOfUseAgreeContainer.getVisibility() == View.GONE) {
            registrationPresenter.setNeedValidateTermsOfUse(false)
        }
        // The personal-data check is skipped if either its container or the switch alone is gone.
        // The switch alone is hidden when fewer than three documents exist.
        if (personalDataAgreeContainer.getVisibility() == View.GONE || findViewById<SwitchCompat>(R.id.personalDataAgreeCheckBox).getVisibility() == View.GONE) {
            registrationPresenter.setNeedValidatePersonalDataAgreement(false)
        }
        // This method never changes the visibility of these two checkboxes, so for them the result
        // comes from the layout.
        if (olderThanCheckBox.getVisibility() == View.GONE) {
            registrationPresenter.setNeedValidateIsOlderThan(false)
        }
        if (drivingExperienceCheckBox.getVisibility() == View.GONE) {
            registrationPresenter.setNeedValidateIsHaveDriveExperience(false)
        }
    }

    /**
     * Null or empty URL hides the container. Otherwise the label's existing click listener is
     * replaced. For example, a null contractUrl hides contractAgreeLabelContainer, which in turn
     * makes the presenter skip contract validation.
     */
    private fun setupLink(container: View, label: View, url: String?) {
        if (url.isNullOrEmpty()) {
            container.visibility = View.GONE
        } else {
            label.setOnClickListener {
                ShowUrlService.showUrl(this, url)
            }
        }
    }

    /**
     * Hides the soft keyboard, swaps the app bar for the overlay, and sets the overlay image and
     * text for this photo. Both button listeners are reassigned on each call, so they always act
     * on the photo that opened the overlay.
     */
    private fun showPhotoInstruction(photoData: PhotoData) {
        isOpenInformation = true
        currentFocus?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        findViewById<RelativeLayout>(R.id.informationDialog).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.informationImage).setImageResource(photoData.instructionsDrawable)
        findViewById<TextView>(R.id.informationText).setText(photoData.instructionsText)
        findViewById<AppBarLayout>(R.id.appBarRegistration).visibility = View.GONE
        // Closing restores the app bar and action bar settings and clears the flag without
        // starting the camera.
        findViewById<ImageButton>(R.id.closeButton2).setOnClickListener {
            findViewById<AppBarLayout>(R.id.appBarRegistration).visibility = View.VISIBLE
            isOpenInformation = false
            findViewById<RelativeLayout>(R.id.informationDialog).visibility = View.GONE
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
        }
        // Same restore steps as closing, plus the camera launch for this photo.
        findViewById<TextView>(R.id.takePhotoButton).setOnClickListener {
            findViewById<AppBarLayout>(R.id.appBarRegistration).visibility = View.VISIBLE
            isOpenInformation = false
            findViewById<RelativeLayout>(R.id.informationDialog).visibility = View.GONE
            selectPicture(photoData)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * While the instruction overlay is open, Back only closes it, using the same restore steps as
     * its close button.
     */
    override fun onBackPressed() {
        if (isOpenInformation) {
            findViewById<AppBarLayout>(R.id.appBarRegistration).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.informationDialog).visibility = View.GONE
            isOpenInformation = false
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar home button goes to the presenter, which decides where to go (for example
     * showLoginScreen), instead of the default up navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            registrationPresenter.onBackClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Navigates up to the login screen that matches the mode. Any other mode leaves the screen as
     * it is.
     */
    override fun showLoginScreen(authenticationMode: AuthMode) {
        when (authenticationMode) {
            AuthMode.Password -> {
                NavUtils.navigateUpTo(this, Intent(this, PasswordLoginActivity::class.java))
            }
            AuthMode.Sms -> {
                NavUtils.navigateUpTo(this, Intent(this, SmsLoginActivity::class.java))
            }
            else -> {
            }
        }
    }

    /**
     * The presenter's onStop runs on every stop. Only when the activity is finishing is the card
     * attach cancelled and the registration component destroyed, so a rotation keeps both.
     */
    override fun onStop() {
        super.onStop()
        registrationPresenter.onStop()
        if (isFinishing) {
            Log.d("carrental", "Skip bank card attach")
            registrationPresenter.onBankCardAttachCancel()
            Injector.getInstance().destroyRegistrationComponent()
        }
    }

    /**
     * Sends the start event with the presenter's rowString when the user leaves without
     * submitting. This happens only if a non-empty app id is configured for the AppEventsLogger
     * SDK.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!registrationPresenter.isButtonSubmit) {
            if (getString(R.string.facebook_app_id).length > 0) {
                val bundle = Bundle()
                bundle.putString("row", registrationPresenter.rowString)
                AppEventsLogger.newLogger(this).logEvent("reg.start ", bundle)
            }
        }
    }

    /**
     * Restores the form from the presenter's model. Each setText and isChecked fires the listeners
     * from onDataLoaded and pushes the values back into the presenter, so those listeners must
     * already be attached.
     */
    override fun fillFromModel(registrationModel: RegistrationView.RegistrationModel) {
        Log.d("carrental", "View filled from model $registrationModel")
        surnameInputLayout.editText!!.setText(registrationModel.surname)
        nameInputLayout.editText!!.setText(registrationModel.name)
        patronymicInputLayout.editText!!.setText(registrationModel.patronymic)
        emailInputLayout.editText!!.setText(registrationModel.email)
        phoneInputLayout.editText!!.setText(registrationModel.phoneNumber)
        val password = registrationModel.password
        val passwordConfirmation = registrationModel.passwordConfirmation
        passwordInputLayout.editText!!.setText(password)
        passwordConfirmationInputLayout.editText!!.setText(passwordConfirmation)
        promoCodeInputLayout.editText!!.setText(registrationModel.promoCode)
        olderThanCheckBox.isChecked = registrationModel.isOlderThan
        drivingExperienceCheckBox.isChecked = registrationModel.isHaveDriveExperience
        // The three agreement flags on the passed model are overwritten with the isCheckSwitch
        // resource before the switches are set, so any saved agreement state is replaced by the
        // build default.
        registrationModel.termOfUse = resources.getBoolean(R.bool.isCheckSwitch)
        registrationModel.contractAgreement = resources.getBoolean(R.bool.isCheckSwitch)
        registrationModel.personalDataAgree = resources.getBoolean(R.bool.isCheckSwitch)
        findViewById<SwitchCompat>(R.id.termOfUseCheckBox).isChecked = registrationModel.termOfUse
        findViewById<SwitchCompat>(R.id.contractAgreeCheckBox).isChecked = registrationModel.contractAgreement
        findViewById<SwitchCompat>(R.id.personalDataAgreeCheckBox).isChecked = registrationModel.personalDataAgree
        // Only photos already picked have a Uri. Each one is previewed through the same display
        // function its PhotoData uses.
        registrationModel.passportFirstPage?.let {
            showPassportFirstPageImage(it)
        }
        registrationModel.passportRegistrationPage?.let {
            showPassportRegistrationPageImage(it)
        }
        registrationModel.driveLicenseFront?.let {
            showDriveLicenseFrontImage(it)
        }
        registrationModel.driveLicenseBack?.let {
            showDriveLicenseBackImage(it)
        }
        registrationModel.selfieDriveLicense?.let {
            showSelfieDriveLicenseImage(it)
        }
        // Restores both the typed captcha text and, if bytes are present, the image.
        registrationModel.captcha?.let { captcha ->
            captchaInputLayout.editText!!.setText(captcha.mUserInputCaptcha)
            captcha.mImageBytes?.let {
                showCaptcha(it)
            }
        }
    }

    /**
     * Always shows a general toast first. Text-field errors are set or cleared on each call
     * depending on whether their error is in the list, so a fixed field loses its error on the
     * next submit.
     */
    override fun showInputErrors(inputErrors: ArrayList<RegistrationView.RegistrationInputError>) {
        Toast.makeText(this, resources.getString(R.string.signup_validation_error), Toast.LENGTH_SHORT).show()
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptySurname)) {
            surnameInputLayout.isErrorEnabled = true
            surnameInputLayout.error = getString(R.string.surname_validation_error)
            surnameInputLayout.editText?.setHintTextColor(Color.WHITE)
        } else {
            surnameInputLayout.isErrorEnabled = false
            surnameInputLayout.error = null
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptyName)) {
            nameInputLayout.isErrorEnabled = true
            nameInputLayout.error = getString(R.string.name_validation_error)
            nameInputLayout.editText?.setHintTextColor(Color.WHITE)
        } else {
            nameInputLayout.isErrorEnabled = false
            nameInputLayout.error = null
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.IncorrectEmail)) {
            emailInputLayout.isErrorEnabled = true
            emailInputLayout.error = getString(R.string.email_validation_error)
            emailInputLayout.editText?.setHintTextColor(Color.WHITE)
        } else {
            emailInputLayout.isErrorEnabled = false
            emailInputLayout.error = null
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.IncorrectPhoneNumber)) {
            phoneInputLayout.isErrorEnabled = true
            phoneInputLayout.error = getString(R.string.phone_number_valdation_error)
        } else {
            phoneInputLayout.isErrorEnabled = false
            phoneInputLayout.error = null
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.IncorrectPassword)) {
            passwordInputLayout.isErrorEnabled = true
            passwordInputLayout.error = getString(R.string.password_validation_error)
        } else {
            passwordInputLayout.isErrorEnabled = false
            passwordInputLayout.error = null
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.IncorrectPasswordConfirmation)) {
            passwordConfirmationInputLayout.isErrorEnabled = true
            passwordConfirmationInputLayout.error = getString(R.string.password_confirmation_validation_error)
        } else {
            passwordConfirmationInputLayout.isErrorEnabled = false
            passwordConfirmationInputLayout.error = null
        }
        // Checkbox and photo label errors are only ever set here. They are cleared by their own
        // switch listeners and by onPhotoButtonClick.
        if (inputErrors.contains(RegistrationView.RegistrationInputError.notOlderThanError)) {
            olderThanLabel.error = getString(R.string.order_than_validation_error)
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.noDrivingExperienceError)) {
            drivingExperienceLabel.error = getString(R.string.driving_exp_validation_error)
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptyPassportFirstPage)) {
            passportFirstPageLabel.error = "Выберите первую страницу паспорта"
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptyPassportRegistrationPage)) {
            passportRegistrationPageLabel.error = "Выберите страницу регистрации"
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptyDriveLicenseFront)) {
            driveLicenseFrontLabel.error = "Выберите лицвую сторону ВУ)"
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptyDriveLicenseBack)) {
            driveLicenseBackLabel.error = "Выберите обратную сторону ВУ)"
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.EmptySelfieDriveLicense)) {
            selfieDriveLicenseLabel.error = "Выберите селфи с ВУ)"
        }
        // An empty non-null error marks the agreement label as in error without any message text.
        if (inputErrors.contains(RegistrationView.RegistrationInputError.DisagreeTermOfUse)) {
            termOfUseAgreeLabel.error = ""
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.DisagreeContractAgreement)) {
            contractAgreeLabel.error = ""
        }
        if (inputErrors.contains(RegistrationView.RegistrationInputError.DisagreePersonalData)) {
            findViewById<TextView>(R.id.personalDataAgreeLabel).error = ""
        }
    }

    /**
     * Codes 0 and 1 show a short toast. Codes 2 and 3 show a long toast followed by the site
     * registration dialog. For example, errorCode 2 with a null message uses
     * sign_up_exception_error. Any other code throws, which crashes the activity.
     */
    override fun showSignUpError(errorCode: Int, message: String?) {
        when (errorCode) {
            0 -> Toast.makeText(this@RegistrationActivity,
                    message ?: getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show()

            1 -> Toast.makeText(this@RegistrationActivity,
                    message ?: getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show()

            2 -> {
                Toast.makeText(this@RegistrationActivity, message
                        ?: getString(R.string.sign_up_exception_error), Toast.LENGTH_LONG).show()
                showSiteRegistrationDialog()
            }
            3 -> {
                Toast.makeText(this@RegistrationActivity,
                        message ?: getString(R.string.sign_up_canNotLogin_error), Toast.LENGTH_LONG).show()
                showSiteRegistrationDialog()
            }
            else -> throw IllegalStateException("Unexpected error code: $errorCode")
        }
    }

    /**
     * Both buttons only close the dialog. The positive one dismisses it explicitly and the
     * negative one relies on the default dismissal.
     */
    private fun showSiteRegistrationDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.sign_up_error_dialog_title)
                .setMessage(R.string.sign_up_error_dialog_message)
                .setPositiveButton(R.string.sign_up_error_dialog_continue, { dialog, _ -> dialog.dismiss() })
                .setNegativeButton(R.string.sign_up_error_dialog_cancel, null)
                .show()
    }

    /**
     * Creates a non-cancelable dialog on first use. Later calls reshow the same instance only if
     * it is not already showing.
     */
    override fun showLoading() {
        val signUpProgressDialog = mSignUpProgressDialog
        if (signUpProgressDialog == null) {
            mSignUpProgressDialog = RoundedProgressDialog(this)
            mSignUpProgressDialog!!.setTitle(getString(R.string.sign_up_dialog_title))
            mSignUpProgressDialog!!.setMessage(getString(R.string.sign_up_dialog_message))
            mSignUpProgressDialog!!.setCancelable(false)
            mSignUpProgressDialog!!.show()
        } else {
            if (!signUpProgressDialog.isShowing()) {
                signUpProgressDialog.show()
            }
        }
    }

    override fun hideLoading() {
        mSignUpProgressDialog?.dismiss()
    }

    /**
     * The company name fills the title format string. With capitalizeTitle set, the result is
     * upper-cased using the default locale. The age hint takes the branding's minimum age the same
     * way.
     */
    override fun showBrandingSpecificData(brandingInfo: BrandingInfo) {
        Log.d("carrental", "View show restrictions")
        supportActionBar!!.title = getString(R.string.registration_activity_label, brandingInfo.getCompany().getName())
                .let {
                    if (resources.getBoolean(R.bool.capitalizeTitle))
                        it.uppercase(Locale.getDefault())
                    else
                        it
                }
        olderThanLabel.text = getString(R.string.older_than_hint, brandingInfo.getRestrictions().getMinAge())
    }

    /**
     * The container is shown before decoding. BitmapFactory returns null for bytes it cannot
     * decode, and setImageBitmap(null) then leaves the image empty.
     */
    override fun showCaptcha(imageCaptchaBytes: ByteArray) {
        captchaContainer.visibility = View.VISIBLE
        val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(imageCaptchaBytes))
        captchaImage.setImageBitmap(bitmap)
    }

    override fun hideCaptcha() {
        captchaContainer.visibility = View.GONE
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes the registration screens from the back stack, so
     * Back from the map does not return here.
     */
    override fun showMap() {
        KotlinUtils.log("RegistrationActivity.showMap")

        val startActivityIntent = Intent(this, MapActivity::class.java)
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(startActivityIntent)
    }

    override fun logSignUp(user: UserData) {
    }

    override fun enableBetaFunctions(enabled: Boolean) {
    }

    /**
     * Disabling the layout keeps the phone number from being edited while locked.
     */
    override fun lockPhoneNumberField(locked: Boolean) {
        phoneInputLayout.isEnabled = !locked
    }

    /**
     * The presenter handles both dialog answers. Location permission is requested only when
     * neither fine nor coarse access is granted. If coarse access alone is granted, no request is
     * made.
     */
    override fun showAttachCardConfirmation() {
        val attachCardDialog = DialogAndroidAlert.getDialogAlertAndroid(
                getString(R.string.attach_card_dialog_message),
                getString(R.string.attach_card_dialog_positive_button_label),
                getString(R.string.attach_card_dialog_negative_button_label),
                object : DialogAndroidAlert.DelegateDialogAndroid {
                    override fun onSuccess() {
                        registrationPresenter.onAttachBankCardClick()
                    }

                    override fun onCancel() {
                        registrationPresenter.onSkipAttachBankCardClick()
                    }
                },
                getString(R.string.attach_card_dialog_title)
        )
        attachCardDialog.show(supportFragmentManager, "attachCardDialog")

        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    PERMISSION_LOCATION_REQUEST_CODE)
        }
    }

    /**
     * The dialog's only button cancels the card attach through the presenter and then dismisses.
     * Later calls reuse the instance and reshow it only if hidden.
     */
    override fun showAttachCardProgress() {
        val attachCardProgressDialog = this.attachCardProgressDialog
        if (attachCardProgressDialog == null) {
            this.attachCardProgressDialog = RoundedProgressDialog(this).apply {
                setTitle(getString(R.string.attach_card_progress_dialog_title))
                setMessage(getString(R.string.attach_card_progress_dialog_message))
                setCancelable(false)
                setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.attach_card_progress_continue), { dialogInterface: DialogInterface, _: Int ->
                    registrationPresenter.onBankCardAttachCancel()
                    dialogInterface.dismiss()
                })
                show()
            }
        } else {
            if (!attachCardProgressDialog.isShowing) {
                attachCardProgressDialog.show()
            }
        }
    }

    /**
     * Logs the tap event and then hands the payment page address to AttachCardViewDelegate.
     */
    override fun showAttachCardDialog(paymentPageUri: String) {
        Analytics.event(Analytics.AnalyticsEvent.signup_attachbankcard_tap, "", 0)
        AttachCardViewDelegate.showAttachCardScreen(this, paymentPageUri)
    }

    /**
     * These five are internal so they can be stored as RegistrationActivity member references in
     * PhotoData. fillFromModel also calls them directly.
     */
    internal fun showPassportFirstPageImage(uri: Uri) {
        val imageView = findViewById<AppCompatImageView>(R.id.passportFirstPageImage)
        showImageInView(uri, imageView)
    }

    internal fun showPassportRegistrationPageImage(uri: Uri) {
        val imageView = findViewById<AppCompatImageView>(R.id.passportRegistrationPageImage)
        showImageInView(uri, imageView)
    }

    internal fun showDriveLicenseFrontImage(uri: Uri) {
        val imageView = findViewById<AppCompatImageView>(R.id.driveLicenseFrontImage)
        showImageInView(uri, imageView)
    }

    internal fun showDriveLicenseBackImage(uri: Uri) {
        val imageView = findViewById<AppCompatImageView>(R.id.driveLicenseBackImage)
        showImageInView(uri, imageView)
    }

    internal fun showSelfieDriveLicenseImage(uri: Uri) {
        val imageView = findViewById<AppCompatImageView>(R.id.selfieDriveLicenseImage)
        showImageInView(uri, imageView)
    }

    /**
     * Asks the shared image utilities for a preview bounded by 150 by 150. A null result shows a
     * done icon tinted with the positive color. Otherwise the tint is removed (imageTintList on
     * API 21 and up, the color filter below that) before the bitmap is set.
     */
    private fun showImageInView(uri: Uri, imageView: ImageView) {
        val component = Injector.getInstance().provideApplicationComponent()
        val imageUtils = component.imageUtils
        val bitmap = imageUtils.getPreviewImageFromUri(uri, 150, 150)
        if (bitmap == null) { // failed
            imageView.setImageResource(R.drawable.ic_done_48dp)
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.positiveStateColor))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.imageTintList = null
            } else {
                imageView.clearColorFilter()
            }
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Maps the photo's logAction to the camera type: both passport pages give "passport", and both
     * license sides plus the selfie give "driversLicense". A single photo request carrying the
     * instruction text as its title is sent to RegistrationCameraActivity.
     */
    @SuppressLint("CheckResult")
    private fun selectPicture(data: PhotoData) {
        val type = when (data.logAction) {
            FocusEditText.PASSPORT_FIRST_PAGE, FocusEditText.PASSPORT_REGISTRATION ->
                "passport"
            FocusEditText.DRIVE_LICENSE, FocusEditText.DRIVE_LICENSE_BACK, FocusEditText.SELFIE_DRIVE_LICENSE ->
                "driversLicense"
            else -> null
        }
        val description = getString(data.instructionsText)
        val parameters = listOf(RegistrationCameraActivity.Parameters.Registration.Photo(title = description, data = "", opt = type))
        // Only results passing IsResultOk reach PhotoSelectedHandler for this photo, and errors
        // are just printed. The subscription is not added to createDisposable.
        RxActivityResult.on(this)
                .startIntent(RegistrationCameraActivity.newIntent(parameters))
                .filter(IsResultOk)
                .subscribe(PhotoSelectedHandler(data), { it.printStackTrace() })
    }

    /**
     * Same configured-id check as onDestroy, but sent without parameters.
     */
    override fun logStartFirst() {
        if (getString(R.string.facebook_app_id).length > 0) {
            AppEventsLogger.newLogger(this).logEvent("reg.start ")
        }
    }

    /**
     * Keys for both the focus-loss events of text fields and the five document photos. The photo
     * values also select the camera type in selectPicture.
     */
    enum class FocusEditText {
        SURNNAME, NAME, PATRONYMIC, EMAIL, PASSWORD, PHONE, PASSWORD_CONFIRM, PROMO_CODE, CAPTCHA,
        PASSPORT_FIRST_PAGE, PASSPORT_REGISTRATION, DRIVE_LICENSE, DRIVE_LICENSE_BACK, SELFIE_DRIVE_LICENSE
    }

    /**
     * Maps each key to one analytics event with an empty label and zero value. Focus listeners
     * call it when a field loses focus.
     */
    internal fun logAction(action: FocusEditText) {
        when (action) {
            FocusEditText.PASSPORT_FIRST_PAGE ->
                Analytics.event(signup_passport1_taked, "", 0)
            FocusEditText.PASSPORT_REGISTRATION ->
                Analytics.event(signup_passport2_taked, "", 0)
            FocusEditText.DRIVE_LICENSE ->
                Analytics.event(signup_driverlicense1_taked, "", 0)
            FocusEditText.DRIVE_LICENSE_BACK ->
                Analytics.event(signup_driverlicense2_taked, "", 0)
            FocusEditText.SELFIE_DRIVE_LICENSE ->
                Analytics.event(signup_selfie1_taked, "", 0)
            FocusEditText.SURNNAME ->
                Analytics.event(signup_name_filled, "", 0)
            FocusEditText.NAME ->
                Analytics.event(signup_surname_filled, "", 0)
            FocusEditText.PATRONYMIC ->
                Analytics.event(signup_patronymic_filled, "", 0)
            FocusEditText.EMAIL ->
                Analytics.event(signup_email_filled, "", 0)
            FocusEditText.PASSWORD ->
                Analytics.event(signup_password_filled, "", 0)
            FocusEditText.PASSWORD_CONFIRM ->
                Analytics.event(signup_password2_filled, "", 0)
            FocusEditText.PROMO_CODE ->
                Analytics.event(signup_promo_filled, "", 0)
            FocusEditText.PHONE ->
                Analytics.event(signup_phone_filled, "", 0)
            FocusEditText.CAPTCHA ->
                Analytics.event(signup_captcha_filled, "", 0)
            else -> {
            }
        }
    }

    /**
     * presenterCallback and showImage are extension function types, so member references such as
     * RegistrationPresenter::onPassportFirstPagePicked fit them directly. They are called with the
     * presenter or activity as the receiver.
     */
    internal class PhotoData(
            val button: View,
            val label: TextView,
            val instructionsText: Int,
            val instructionsDrawable: Int,
            val presenterCallback: RegistrationPresenter.(Uri) -> Unit,
            val showImage: RegistrationActivity.(Uri) -> Unit,
            val logAction: FocusEditText
    )

    companion object {
        /**
         * Request code for the location permission request in showAttachCardConfirmation.
         */
        private const val PERMISSION_LOCATION_REQUEST_CODE = 1

        /**
         * Builds the launch intent from the application instance, so no caller context is needed
         * to create it.
         */
        fun newIntent() = Intent(LanvaVexApplication.getInstance(), RegistrationActivity::class.java)

        /**
         * Clears the label's error at click time, before any photo is chosen. An error set by
         * showInputErrors disappears even if the user then cancels the camera.
         */
        private fun onPhotoButtonClick(showInstruction: Boolean, view: RegistrationActivity, photoData: PhotoData, v: View) {
            if (showInstruction) {
                view.showPhotoInstruction(photoData)
            } else {
                view.selectPicture(photoData)
            }
            photoData.label.error = null
        }
    }
}
