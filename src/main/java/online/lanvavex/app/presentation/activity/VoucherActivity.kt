/*
 * Android screen where the user types a nine-digit voucher code and activates it, with the logic
 * delegated to VoucherPresenter. Edits flow out through the masked-input listener to
 * onVoucherValueChanged, and activation requests come from the keyboard Done action or either
 * activate button. The presenter answers through the VoucherView callbacks below, which fill or
 * clear the field, show result and error dialogs, flag invalid input and toggle a shared progress
 * dialog. onCreate wires every listener before calling onAttach.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.facebook.appevents.AppEventsLogger
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.MaskedTextChangedListener.ValueListener
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import kotlinx.android.synthetic.main.activity_voucher.*
import online.lanvavex.app.DataModels.VoucherActivationResult
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.VoucherPresenter
import online.lanvavex.app.presentation.view.VoucherView
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.RoundedProgressDialog

class VoucherActivity : BaseLanvavexMvpActivity(), VoucherView {

    @InjectPresenter
    lateinit var voucherPresenter: VoucherPresenter
    private var loadingDialog: RoundedProgressDialog? = null

    private val analyticsAggregator: AnalyticAggregator by lazy { trekContext.analyticsAggregator }


    @ProvidePresenter
    fun provideVoucherPresenter(): VoucherPresenter {
        // The non-null assertion throws if the session component yields no presenter.
        return Injector.getInstance().provideSessionComponent().voucherPresenter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning before setContentView leaves the synthetic views unbound, so no listeners are
        // wired and onAttach is never called.
        if (shouldAbort()) return

        setContentView(R.layout.activity_voucher)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The mask groups digits as three blocks of three, and extractedValue holds only the
        // digits. Typing 123456789 displays 123-456-789 and passes "123456789" to the presenter.
        val listener = MaskedTextChangedListener(
                format = "[000]-[000]-[000]",
                autocomplete = true,
                field = voucherEditText,
                listener = null,
                valueListener =
                object : ValueListener {
                    override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
                        // The validation error is cleared only once all nine digits are entered,
                        // so a partial code keeps the message visible.
                        if (voucherInputLayout.isErrorEnabled && maskFilled) {
                            voucherInputLayout.isErrorEnabled = false
                            voucherInputLayout.error = null
                        }
                        voucherPresenter.onVoucherValueChanged(extractedValue)
                    }
                })


        // One listener serves as both the text watcher and the focus listener, and the hint is the
        // placeholder built from the mask format.
        voucherEditText.addTextChangedListener(listener)
        voucherEditText.onFocusChangeListener = listener
        voucherEditText.hint = listener.placeholder()
        voucherEditText.setOnEditorActionListener(
                TextView.OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        voucherPresenter.onActivateVoucherClick()
                        return@OnEditorActionListener true
                    }
                    false
                })

        // Clicks from both buttons are merged into one stream. Each click starts activation and
        // logs select_content with action active_voucher. The subscription is added to
        // createDisposable.
        listOf<TextView>(activateVoucherButton, activateVoucherButtonBottom)
                .map { loggedClicks(it) }
                .merge()
                .subscribe {
                    voucherPresenter.onActivateVoucherClick()
                    val bundle = Bundle()
                    bundle.putString("action", "active_voucher")
                    analyticsAggregator.logEvent("select_content", bundle)
                }
                .addTo(this.createDisposable)


        voucherPresenter.onAttach()

        // The resource flag only changes which button is visible, and both buttons stay
        // subscribed.
        if(resources.getBoolean(R.bool.voucherBottomButton)){
            activateVoucherButton.visibility = View.GONE
            activateVoucherButtonBottom.visibility = View.VISIBLE
        }



    }

    override val startReceiver: Boolean
        get() = false

    override fun fillVoucherValue(voucherCode: String) {
        voucherEditText.setText(voucherCode)
    }

    override fun showResult(voucherActivationresult: VoucherActivationResult) {
        // Clearing the field fires the mask value listener, so the presenter also receives an
        // empty value.
        voucherEditText.setText("")
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.voucher_activated_dialog_title)
        // The bonus count is inserted into the localized message through its format placeholder.
        val msg = String.format(getString(R.string.voucher_activated_dialog_message), voucherActivationresult.mEnrollBonuses)
        builder.setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showError(error: String?) {
        // A null or empty error falls back to the generic unexpected-error text.
        val msg = if (error.isNullOrEmpty())
            this@VoucherActivity.getString(R.string.voucher_unexpected_error_message)
        else
            error
        DialogAndroidAlert.getDialogAlertAndroid(msg,
                null,
                getString(R.string.close),
                null,
                getString(R.string.voucher_error_dialog_title)
        )
                .show(supportFragmentManager, "errorDialog")
    }

    override fun showInvalidVoucherInputError() {
        voucherInputLayout.isErrorEnabled = true
        voucherInputLayout.error = getString(R.string.voucher_code_validation_error)
    }

    override fun showLoading(show: Boolean) {

        // A single dialog is created on first use and then reused. The isShowing checks keep
        // repeated calls from stacking dialogs or dismissing one that is already hidden.
        if(show){
            if(loadingDialog == null){
                loadingDialog = RoundedProgressDialog(this)
            }
            loadingDialog?.let { loadingDialog ->

                if(!loadingDialog.isShowing) {
                    loadingDialog.setMessage(getString(R.string.processing_request))
                    loadingDialog.setCancelable(false)
                    loadingDialog.show()
                }
            }

        }
        else {
            if(loadingDialog?.isShowing == true){
                loadingDialog?.dismiss()
            }
        }
    }

    override fun logActivite() {
        val appId = getString(R.string.facebook_app_id)
        // The Facebook event is skipped when the app id string resource is empty.
        if (!appId.isEmpty()) {
            AppEventsLogger.newLogger(this).logEvent("Activate Code")
        }
    }


}
