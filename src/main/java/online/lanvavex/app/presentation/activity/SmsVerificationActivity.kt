/*
 * Drives the SMS code verification screen. The activity passes typing, submit taps and resend taps
 * to a Moxy presenter. The presenter calls back through the SmsVerificationView methods to update
 * the buttons, show errors, loading and the resend countdown, or move on to the map, registration
 * or chat signup screens. On creation the activity also registers the SMS receiver and listens on
 * SmsLoginActivity's consent-intent relay. Each consent intent is launched for a result, and
 * digits found in the returned message are typed into the code field, which reaches the presenter
 * through the text watcher.
 */
package online.lanvavex.app.presentation.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.R
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.ImportDialog
import online.lanvavex.app.NextApp
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter
import online.lanvavex.app.presentation.view.SmsVerificationView
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.widgets.RoundedProgressDialog

import rx_activity_result2.RxActivityResult

class SmsVerificationActivity : BaseLanvavexMvpActivity(), SmsVerificationView {

    /**
     * Moxy fills this field using the instance returned by providePresenter below.
     */
    @InjectPresenter
    lateinit var smsVerificationPresenter: SmsVerificationPresenter

    override val startReceiver: Boolean = false

    @ProvidePresenter
    fun providePresenter(): SmsVerificationPresenter {
        // The presenter comes from the session component, so its state belongs to the current
        // sign-in session rather than to this activity instance.
        return Injector.getInstance()
            .provideSessionComponent()
            .getSmsVerificationPresenter()
    }

    /**
     * Holds the running resend countdown and is null when none is running. This lets
     * showTokenStatus keep at most one timer at a time.
     */
    private var newTokenTimer: CountDownTimer? = null

    private val analyticAggregator: AnalyticAggregator by lazy { Injector.getInstance().provideApplicationComponent().analyticAggregator }
    /**
     * Created on the first showLoading(true) and reused by every later call.
     */
    private var loadingDialog: RoundedProgressDialog? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When shouldAbort is true, all setup below is skipped, so no listeners or subscriptions
        // exist for this instance.
        if (shouldAbort()) {
            return
        }
        // создаём UI
        setContentView(R.layout.activity_sms_verification)

        findViewById<EditText>(R.id.editTextSmsCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Reports every change to the presenter, including programmatic ones from setSmsCode,
            // clearCodeInput and the SMS autofill below.
            override fun afterTextChanged(newSmsCode: Editable) {
                smsVerificationPresenter.onSmsCodeChanged(newSmsCode.toString())
            }
        })

        findViewById<Button>(R.id.submitButton).setOnClickListener {
            Analytics.event(
                Analytics.AnalyticsEvent.signin_pincode_sent,
                "",
                0
            )
            smsVerificationPresenter.onSubmitClick()
        }

        findViewById<Button>(R.id.buttonResendCode).setOnClickListener {
            smsVerificationPresenter.onResendCodeClick()
        }

        SmsLoginActivity.registerSmsReceiver(this)

        // Only non-empty wrappers pass the filter. The subscription is added to createDisposable.
        SmsLoginActivity
            .consentIntentRelay
            .filter { it.value != null }
            .map { it.value!! }
            .subscribe { smsIntent ->
                SmsLoginActivity.consentIntentRelay.accept(NullableWrapper())
                // The relay has just been reset to an empty wrapper, so the same consent intent is
                // not launched a second time. Only RESULT_OK results that carry data go on to
                // parsing.
                RxActivityResult
                    .on(this)
                    .startIntent(smsIntent)
                    .filter { it.resultCode() == Activity.RESULT_OK && it.data() != null }
                    .subscribe { result ->
                        val message = result.data().getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
                        // Takes the first run of two or more digits. For example, "Code 4821,
                        // valid 5 min" gives "4821", and a message with no such run gives null.
                        val smsCode = "\\d{2,}"
                            .toRegex()
                            .find(message!!)?.value
                        // The field is looked up through targetUI(), the activity instance that
                        // receives the result, rather than the captured this.
                        if (smsCode != null) {
                            // находим наш EditText и вставляем в него код подтверждения
                            val editText = result
                                .targetUI()
                                .findViewById<EditText>(R.id.editTextSmsCode)
                            editText.setText(smsCode)
                            // Posted so the cursor moves to the end only after the new text has
                            // been applied.
                            editText.post { editText.setSelection(editText.text.length) }
                        } else {
                            // Messages without a code are logged as exceptions and leave the field
                            // unchanged.
                            KotlinUtils.logException(UnrecognizedSmsException("unrecognized SMS: $message"))
                        }
                    }
            }
            .addTo(createDisposable)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the presenter is notified each time the
        // screen returns to the foreground.
        smsVerificationPresenter.onAttach()
    }

    override fun showSubmitButton(toShow: Boolean) {
        val submitButton = findViewById<Button>(R.id.submitButton)
        submitButton.visibility = if (toShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // When this resource flag is set, the button stays visible and the hidden state becomes a
        // disabled look. For example, toShow=false then gives VISIBLE with the disabled background
        // and clicks off, instead of INVISIBLE.
        if (resources.getBoolean(R.bool.showSubmitButton)) {
            submitButton.visibility = View.VISIBLE
            if (!toShow) {
                submitButton.background =
                    ContextCompat.getDrawable(this, R.drawable.rounded_background_disabled)
                submitButton.isClickable = false
            } else {
                submitButton.background =
                    ContextCompat.getDrawable(this, R.drawable.rounded_button_background)
                submitButton.isClickable = true
            }
        }
    }

    override fun showPhoneNumber(phoneNumber: String) {
        findViewById<TextView>(R.id.smsPhoneNumber).text = phoneNumber
    }

    override fun setSmsCode(code: String) {
        findViewById<EditText>(R.id.editTextSmsCode).setText(code)
    }

    override fun showMap() {
        KotlinUtils.log("SmsVerificationActivity.showMap")
        startActivity(Intent(this, MapActivity::class.java).apply {
            // Clearing the task means back from the map cannot return to verification.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    /**
     * Back always opens the phone-entry screen and finishes this one instead of using the default
     * back behaviour.
     */
    override fun onBackPressed() {
        val intent = Intent(this, SmsLoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun showError(errorCode: SmsVerificationView.ErrorCode) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.sign_in_dialog_error_title)

        when (errorCode) {
            SmsVerificationView.ErrorCode.WrongCode -> {
                dialogBuilder.setMessage(R.string.sign_in_dialog_wrong_code_message)
            }
            SmsVerificationView.ErrorCode.ExceededAttempts -> {
                dialogBuilder.setMessage(R.string.sign_in_dialog_attempt_exceeded)
            }
            SmsVerificationView.ErrorCode.CodeHasExpired -> {
                dialogBuilder.setMessage(R.string.sign_in_dialog_code_expired)
            }
            SmsVerificationView.ErrorCode.UnexpectedError -> {
                dialogBuilder.setMessage(R.string.please_try_again_later)
            }
            SmsVerificationView.ErrorCode.UserBlocked -> {
                dialogBuilder.setMessage(R.string.account_is_blocked)
            }
        }

        dialogBuilder.setCancelable(true)

        // Only UserBlocked gets an OK action, which restarts from LoadingActivity in a cleared
        // task. For other errors, OK just dismisses the dialog.
        val listener: DialogInterface.OnClickListener? = when (errorCode) {
            SmsVerificationView.ErrorCode.UserBlocked -> {
                DialogInterface.OnClickListener { dialog, which ->
                    val intent = LoadingActivity.newIntent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
            }
            else -> null
        }
        dialogBuilder.setPositiveButton(android.R.string.ok, listener)
        dialogBuilder.show()
    }

    override fun clearCodeInput() {
        findViewById<EditText>(R.id.editTextSmsCode).setText("")
    }

    override fun showRegistrationScreen(showImport: Boolean) {
        // The import dialog appears only when the anytime_kz flag and showImport are both true.
        // Every other case opens registration directly.
        if (resources.getBoolean(R.bool.anytime_kz)) {
            if (showImport) {
                showDialogImport(getString(R.string.title_after), false)
            } else {
                openRegistration()
            }
        } else {
            openRegistration()
        }
    }

    override fun showChatRegistrationScreen() {
        val configRepository = Injector.getInstance().provideConfigComponent().configRepository
        // In both branches this activity finishes after starting the next screen.
        if (configRepository.useNextAppSignupScreen) {
            NextApp.goToSignUpChatScreen(this)
        } else {
            startActivity(ChatRegistrationActivity.newIntent())
        }
        finish()
    }

    fun openRegistration() {
        val registrationIntent = RegistrationActivity.newIntent()
        startActivity(registrationIntent)
    }

    /**
     * When is_import_reject is false, the four values from the dialog are passed unchanged to the
     * presenter and registration opens afterwards. When it is true, the callback does nothing.
     * showRegistrationScreen always passes false.
     */
    fun showDialogImport(titleId: String, is_import_reject: Boolean) {
        ImportDialog.Companion.show(
            supportFragmentManager,
            { aki, deltaPlan, fc, ab ->
                if (!is_import_reject) {
                    smsVerificationPresenter.saveImports(aki, deltaPlan, fc, ab)
                    openRegistration()
                }
            }, titleId
        )
    }

    override fun showTokenStatus(smsToken: SmsToken) {
        // A lock of more than one second hides the resend button and shows a countdown instead.
        // For example, a value of 1 or 0 shows the button at once.
        if (smsToken.cantRecreateTokenForSeconds > 1) {
            findViewById<TextView>(R.id.smsCodeHintMessage).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonResendCode).visibility = View.GONE
            // A status arriving while a timer runs does not restart it. The countdown keeps the
            // duration of the first status.
            if (newTokenTimer == null) {
                newTokenTimer = object : CountDownTimer(
                    smsToken.cantRecreateTokenForSeconds.toLong() * 1000L,
                    1000L
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Converts milliseconds to mm:ss. For example, 125000 ms gives 125 s,
                        // which becomes "02:05".
                        val totalSeconds = (millisUntilFinished / 1000).toInt()
                        val minutes = totalSeconds / 60
                        val seconds = totalSeconds % 60

                        val timeString = String.format("%02d:%02d", minutes, seconds)
                        findViewById<TextView>(R.id.smsCodeHintMessage).text =
                            getString(R.string.sms_code_recreate_hint, timeString)
                    }

                    override fun onFinish() {
                        showResendCodeButton()
                        cancel()
                        // Clearing the field lets a later showTokenStatus start a new countdown.
                        newTokenTimer = null
                    }
                }
                newTokenTimer!!.start()
            }
        } else {
            showResendCodeButton()
        }
    }

    override fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            if (loadingDialog == null) {
                loadingDialog = RoundedProgressDialog(this)
            }
            // The dialog is re-configured as non-cancelable on each show, so only
            // showLoading(false) closes it.
            val progressDialog: ProgressDialog = loadingDialog!!
            progressDialog.setMessage(getString(R.string.processing_request))
            progressDialog.setCancelable(false)
            progressDialog.show()
        } else {
            val progressDialog = loadingDialog
            // Safe to call before any dialog exists or when the dialog is already hidden.
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    private fun showResendCodeButton() {
        findViewById<TextView>(R.id.smsCodeHintMessage).visibility = View.GONE
        findViewById<Button>(R.id.buttonResendCode).visibility = View.VISIBLE
    }

    /**
     * Marks logged SMS messages in which no code could be found.
     */
    private class UnrecognizedSmsException(message: String) : Exception(message)
}
