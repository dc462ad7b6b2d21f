/*
 * Runs the phone sign-in screen. It passes phone, captcha and button input to SmsLoginPresenter,
 * and the presenter drives the screen back through the SignInView callbacks. When the presenter
 * starts the consent flow without a captcha, the screen waits briefly for a captcha answer from
 * the push relay. If one arrives, it starts the SMS user consent listener and asks the presenter
 * to request the SMS; if not, it falls back to the image captcha. One receiver instance in the
 * companion object is shared by every registration and publishes consent intents from received SMS
 * into consentIntentRelay.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit

import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.TechActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.data.mobileservices.MobileServices
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter
import online.lanvavex.app.presentation.view.SignInView
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.utils.PhoneNumberTextWatcher
import online.lanvavex.app.utils.toSingle
import online.lanvavex.app.widgets.RoundedProgressDialog

class SmsLoginActivity : BaseLanvavexMvpActivity(), SignInView {

    /**
     * Created on the first showLoading(true) and reused by later calls.
     */
    private var loadingDialog: RoundedProgressDialog? = null
    @InjectPresenter
    lateinit var smsLoginPresenter: SmsLoginPresenter

    @ProvidePresenter
    fun providePresenter(): SmsLoginPresenter {
        // Moxy calls this to build the presenter, which is taken from the session component of
        // Injector.
        return Injector.getInstance().provideSessionComponent().signInPresenter
    }

    /**
     * Lazy, so the config component is only looked up when startSmsUserConsent first checks for
     * Play services.
     */
    private val mobileServices: MobileServices by lazy { Injector.getInstance().provideConfigComponent().mobileServices }
    override val startReceiver = false

    /**
     * Holds only the captcha relay subscription, which onDestroy clears; the consent subscription
     * goes to createDisposable instead.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When shouldAbort reports true, the rest of the setup is skipped, including
        // setContentView, the listeners and the receiver registration.
        if (shouldAbort()) return

        setContentView(R.layout.activity_sign_in)

        if (findViewById<AppCompatEditText>(R.id.captchaEditText) != null) (findViewById<AppCompatEditText>(R.id.captchaEditText)).hint = TranslationTable.getString(R.string.captcha_hint)

        if (resources.getBoolean(R.bool.show_sms_login_logo)) {
            Glide.with(this).load(R.drawable.smart44).into((findViewById<ImageView>(R.id.brand_image2)))
        }

        (findViewById<EditText>(R.id.phoneNumberEditText)).addTextChangedListener(PhoneNumberTextWatcher(findViewById(R.id.phoneNumberEditText)) {
            // Runs after PhoneNumberTextWatcher handles each edit and passes the field's whole
            // current text to the presenter.
            smsLoginPresenter.onPhoneNumberChanged(it.toString())
        })

        val defaultPhoneCountryCode = resources.getString(R.string.default_phone_countrycode)
        // A resource value such as 44 puts "+44" into the field with the cursor after it, while an
        // empty resource leaves the field untouched.
        if (!TextUtils.isEmpty(defaultPhoneCountryCode)) {
            setPhoneNumber("+$defaultPhoneCountryCode")
        }

        //Глянуть логику отображения!
        val privacyPolicyUrl = smsLoginPresenter.getBrandingInfo()?.links?.privacyPolicyUrl

        // The privacy link is shown only when branding has a URL and the showLoginPrivacy flag is
        // true; either missing hides it.
        if (TextUtils.isEmpty(privacyPolicyUrl) || !resources.getBoolean(R.bool.showLoginPrivacy)) {
            (findViewById<TextView>(R.id.textPrivacyPolicy)).visibility = TextView.GONE
        }
        else {
            (findViewById<TextView>(R.id.textPrivacyPolicy)).visibility = TextView.VISIBLE
            (findViewById<TextView>(R.id.textPrivacyPolicy)).setOnClickListener {
                try {
                    // The URL is read again at click time, and any exception from showUrl is
                    // logged rather than thrown out of the click handler.
                    val url = smsLoginPresenter.getBrandingInfo()?.links?.privacyPolicyUrl
                    ShowUrlService.showUrl(this@SmsLoginActivity, url)
                }
                catch (e: Exception) {
                    Log.e("lanvavex", e.toString() )
                }
            }
        }

        findViewById<Button>(R.id.showCarsButton).visibility = if (resources.getBoolean(R.bool.is_show_cars)) View.VISIBLE else View.GONE
        (findViewById<Button>(R.id.showCarsButton)).setOnClickListener {
            KotlinUtils.log("SmsLoginActivity.showCarsButton")
            val intent = Intent(this@SmsLoginActivity, MapActivity::class.java)
            // The map opens with the preview-mode extra set to true, and this screen stays on the
            // back stack.
            intent.putExtra("preview-mode", true)
            startActivity(intent)
        }

        (findViewById<Button>(R.id.submitButton)).setOnClickListener {
            // The analytics event is recorded before the presenter handles the submit.
            Analytics.event(Analytics.AnalyticsEvent.signin_phone_sent, "", 0)
            smsLoginPresenter.onSubmitClick()
        }

        (findViewById<Button>(R.id.techMenu)).setOnClickListener {
            startActivity(Intent(this, TechActivity::class.java))
        }

        (findViewById<AppCompatEditText>(R.id.captchaEditText)).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                smsLoginPresenter.onCaptchaChanged(s.toString())
            }
        })

        (findViewById<LinearLayout>(R.id.captchaRow)).setOnClickListener {
            // Tapping anywhere in the row asks for a new captcha and starts an endless rotation of
            // the refresh icon, which only stopRefreshAnimation clears.
            Analytics.event(Analytics.AnalyticsEvent.signin_captcha_sent, "", 0)
            smsLoginPresenter.onRefreshCaptchaClick()
            (findViewById<ImageView>(R.id.captchaRefresh)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_infinite))
        }

        // Registers the shared receiver so that consent intents from incoming SMS reach
        // consentIntentRelay.
        registerSmsReceiver(this)
    }

    override fun onDestroy() {
        // Disposing the captcha wait here keeps its timeout and success callbacks from touching
        // views after destruction.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The presenter is attached on every resume, including when the user returns from the map
        // or tech screen.
        smsLoginPresenter.onAttach()
    }

    override fun showSubmitButton(value: Boolean) {
        (findViewById<Button>(R.id.submitButton)).visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * The cursor is moved to the end so typing continues after any prefilled country code.
     */
    override fun setPhoneNumber(value: String) {
        (findViewById<EditText>(R.id.phoneNumberEditText)).setText(value)
        (findViewById<EditText>(R.id.phoneNumberEditText)).setSelection((findViewById<EditText>(R.id.phoneNumberEditText)).text.length)
    }

    override fun showSmsVerificationScreen() {
        startActivity(Intent(this, SmsVerificationActivity::class.java))
        // Finishing removes the sign-in screen, so Back from verification does not return here.
        finish()
    }

    /**
     * The dialog is not cancelable, so only showLoading(false) removes it; dismissing only when it
     * is showing makes repeated false calls do nothing.
     */
    override fun showLoading(value: Boolean) {
        if (value) {
            if (loadingDialog == null) loadingDialog = RoundedProgressDialog(this)
            loadingDialog!!.setMessage(getString(R.string.sms_code_waiting_hint))
            loadingDialog!!.setTitle(R.string.sms_code_waiting_title)
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.show()
        } else {
            if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
        }
    }

    /**
     * Only the two request error codes open a dialog and log an analytics event; any other code
     * shows nothing.
     */
    override fun showError(code: SignInView.ErrorCode, message: String?) {
        when (code) {
            SignInView.ErrorCode.SmsCodeRequestError,
            SignInView.ErrorCode.CaptchaRequestError -> {
                Analytics.event(Analytics.AnalyticsEvent.signin_phone_error, code.name + " : "+message, 0)

                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)
                builder.setTitle(R.string.sign_in_dialog_error_title)
                // A null message falls back to the generic try-again-later text.
                if (message == null) {
                    builder.setMessage(R.string.please_try_again_later) }
                else builder.setMessage(message)
                builder.setPositiveButton(android.R.string.ok, null)
                builder.create().show()
            }
        }
    }

    /**
     * Swaps the phone field and hint for the captcha block and decodes the image bytes into the
     * bitmap shown.
     */
    override fun showCaptcha(captcha: CaptchaModel) {
        (findViewById<Button>(R.id.submitButton)).isClickable = true

        (findViewById<LinearLayout>(R.id.captchaContainer)).visibility = LinearLayout.VISIBLE
        (findViewById<EditText>(R.id.phoneNumberEditText)).visibility = EditText.GONE
        (findViewById<TextView>(R.id.signInHint)).visibility = TextView.GONE

        (findViewById<ImageView>(R.id.captchaImage)).setImageBitmap(BitmapFactory.decodeStream(ByteArrayInputStream(captcha.mImageBytes)))
    }

    /**
     * Waits for one captcha answer from the push relay. If none arrives within 3 seconds, the
     * timeout error shows the image captcha instead. Submit and tech menu stay unclickable
     * meanwhile, and showCaptcha makes submit clickable again.
     */
    override fun startSmsUserConsentWithoutCaptcha(captcha: CaptchaModel) {
        (findViewById<Button>(R.id.submitButton)).isClickable = false
        (findViewById<Button>(R.id.techMenu)).isClickable = false

        // BehaviorRelay replays its latest value, so a captcha pushed before this subscription is
        // taken at once. take(1) ends the wait after the first answer, and the error branch covers
        // both the 3-second timeout and relay errors.
        LanvavexFirebaseMessagingService.captchaRelay
                .take(1)
                .timeout(3L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The pushed answer is handed to the presenter as if the user had typed it,
                    // then the consent flow starts.
                    smsLoginPresenter.onCaptchaChanged(it)
                    startSmsUserConsent()
                }, {
                    showCaptcha(captcha)

                    // The fallback to the image captcha has already happened, so this only logs
                    // the timeout or error.
                    Log.e("LanvaVex", it.localizedMessage, it)
                }).addTo(compositeDisposable)
    }

    override fun hideCaptcha() {
        (findViewById<EditText>(R.id.phoneNumberEditText)).visibility = EditText.VISIBLE
        (findViewById<TextView>(R.id.signInHint)).visibility = TextView.VISIBLE
        (findViewById<LinearLayout>(R.id.captchaContainer)).visibility = LinearLayout.GONE
    }

    override fun showTechMenu() {
        (findViewById<Button>(R.id.techMenu)).visibility = Button.INVISIBLE
    }

    override fun stopRefreshAnimation() {
        (findViewById<ImageView>(R.id.captchaRefresh)).clearAnimation()
    }

    /**
     * An empty wrapper is published first, so the relay's replayed value no longer holds the
     * consent intent of an earlier SMS.
     */
    override fun startSmsUserConsent() {
        consentIntentRelay.accept(NullableWrapper())

        if (mobileServices.isGmsAvailable) {
            // With a null sender number, the consent listener accepts an SMS from any sender, and
            // the SMS is requested whether starting the listener succeeds or fails.
            SmsRetriever.getClient(this)
                    .startSmsUserConsent(null)
                    .toSingle()
                    .subscribeBy(onSuccess = {
                        smsLoginPresenter.requestSms()
                    }, onError = {
                        // Without the consent listener the SMS is still requested, as without
                        // Play services.
                        Log.e("lanvavex", it.toString())
                        smsLoginPresenter.requestSms()
                    })
                    .addTo(createDisposable)
        } else smsLoginPresenter.requestSms()
    }

    companion object {

        /**
         * Keeps only the latest wrapper and replays it to each new subscriber; an empty wrapper
         * means no consent intent is pending.
         */
        val consentIntentRelay = BehaviorRelay.create<NullableWrapper<Intent?>>()

        private val smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The same receiver may get other broadcasts, and anything but the SMS retrieved
                // action is ignored.
                if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) {
                    return
                }

                // The status extra is required here; if it is absent, the non-null assertion
                // throws.
                val status = intent.getParcelableExtra<Status>(SmsRetriever.EXTRA_STATUS)!!

                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent = intent.getParcelableExtra<Intent?>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        // The consent intent extra may be null, and the wrapper lets the relay
                        // carry that case too.
                        consentIntentRelay.accept(NullableWrapper(consentIntent))
                    }
                    else -> KotlinUtils.logException(SmsRetrieverException("statusCode: ${status.statusCode}"))
                }
            }
        }


        fun registerSmsReceiver(activity: Activity) {
            // Only senders holding SmsRetriever.SEND_PERMISSION can deliver to this receiver, and
            // no handler thread is given, so onReceive runs on the main thread.
            activity.registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null)
        }

    }


    /**
     * Carries the non-success status code so that it can be reported through
     * KotlinUtils.logException.
     */
    private class SmsRetrieverException(
        message: String
    ) : Exception(message)

}
