/*
 * Passes each edit of the login and password fields to the presenter, which answers through
 * showSubmitButton, showLoading, showError and showMap. The presenter is obtained through
 * providePresenter, and it is never built here. Registration and the password restore page are
 * opened straight from the buttons, without going through the presenter. A successful sign-in
 * replaces the whole task with the map.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import online.lanvavex.app.Constants
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.activity.RegistrationActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter
import online.lanvavex.app.presentation.view.PasswordLoginView
import online.lanvavex.app.widgets.RoundedProgressDialog

/**
 * Sign-in by login (e-mail or phone) and password, for operators whose branding asks for it; new
 * users sign up from here, and a forgotten password is restored on the backend's page.
 */
class PasswordLoginActivity : BaseLanvavexMvpActivity(), PasswordLoginView {
    @InjectPresenter
    lateinit var passwordLoginPresenter: PasswordLoginPresenter

    /**
     * The presenter comes from the session component of Injector, not from a constructor call
     * here.
     */
    @ProvidePresenter
    fun providePresenter(): PasswordLoginPresenter = Injector.getInstance().provideSessionComponent().passwordLoginPresenter

    /**
     * Stays null until the first showLoading(true), then the same dialog is shown and hidden again
     * on each later call.
     */
    private var loadingDialog: RoundedProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When shouldAbort returns true, onCreate returns before the layout is set, so no views or
        // listeners exist.
        if (shouldAbort()) return
        setContentView(R.layout.activity_password_login)

        // Each change sends the whole current text of the field, not just the part that changed.
        findViewById<EditText>(R.id.loginEditText).addTextChangedListener(afterChange { passwordLoginPresenter.onLoginChanged(it) })
        findViewById<EditText>(R.id.passwordEditText).addTextChangedListener(afterChange { passwordLoginPresenter.onPasswordChanged(it) })
        findViewById<Button>(R.id.submitButton).setOnClickListener { passwordLoginPresenter.onSubmitClick() }
        findViewById<View>(R.id.registrationButton).setOnClickListener { startActivity(RegistrationActivity.newIntent()) }
        findViewById<View>(R.id.forgotPasswordButton).setOnClickListener { ShowUrlService.showUrl(this, Constants.getPasswordRestoreUrl()) }
    }

    override fun showSubmitButton(enabled: Boolean) {
        findViewById<Button>(R.id.submitButton).isEnabled = enabled
    }

    override fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            // The message and cancelable flag are set again on every show. Because the dialog is
            // not cancelable, Back cannot close it while a request runs.
            if (loadingDialog == null) loadingDialog = RoundedProgressDialog(this)
            loadingDialog!!.setMessage(getString(R.string.processing_request))
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.show()
        } else if (loadingDialog?.isShowing == true) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * The when is used as a value, so it must cover every error code; a new code needs a branch
     * here or the file stops compiling.
     */
    override fun showError(errorCode: PasswordLoginView.ErrorCode) {
        AlertDialog.Builder(this)
                .setTitle(R.string.sign_in_dialog_error_title)
                .setMessage(when (errorCode) {
                    PasswordLoginView.ErrorCode.InvalidInput -> R.string.password_login_invalid_input
                    PasswordLoginView.ErrorCode.WrongLoginOrPassword -> R.string.password_login_wrong_login_or_password
                    PasswordLoginView.ErrorCode.UnexpectedError -> R.string.please_try_again_later
                })
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showMap() {
        startActivity(Intent(this, MapActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so Back from
            // the map does not return to sign-in.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    /**
     * Wraps a lambda as a TextWatcher that reacts only after the text has changed; the other two
     * callbacks do nothing.
     */
    private fun afterChange(onChange: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) = onChange(s.toString())
    }
}
