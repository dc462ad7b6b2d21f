/*
 * Shows the user's saved bank cards and hands every card action to BankCardsPresenter, which calls
 * back into the BankCardsView methods here to switch between the card list, an empty message, an
 * error message and progress states. A card is added in one of two ways: through a payment page
 * opened by AttachCardViewDelegate, or through Google Pay. On the Google Pay path, requestPayment
 * opens the payment sheet, onActivityResult receives its result, handlePaymentSuccess sends the
 * token to the backend, and a 3-D Secure dialog may then report back through
 * onAuthorizationCompleted, which posts the result and closes the screen on success. Resource
 * booleans such as mangoo and useCustomGPayButton swap the stock add-card and Google Pay buttons
 * for alternative views. The presenter is attached at the end of onCreate and detached only when
 * the activity is finishing.
 */
package online.lanvavex.app.presentation.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import online.lanvavex.app.Analytics
import online.lanvavex.app.ApplicationDebugLogger
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.BankCard
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.BankCardsPresenter
import online.lanvavex.app.presentation.view.BankCardsView
import online.lanvavex.app.utils.AttachCardViewDelegate
import online.lanvavex.app.utils.PaymentsUtil
import online.lanvavex.app.utils.progress
import online.lanvavex.app.utils.toast
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.RoundedProgressDialog
import online.lanvavex.app.widgets.SpaceDividerItemDecoration

import ru.cloudpayments.sdk.three_ds.ThreeDSDialogListener
import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment

/**
 * Implements ThreeDSDialogListener so the 3-D Secure dialog opened from handlePaymentSuccess can
 * report its outcome straight to this activity.
 */
class BankCardsActivity: BaseLanvavexMvpActivity(), BankCardsView, ThreeDSDialogListener {

    /**
     * Created in onCreate with an empty list before the presenter is attached, so presenter
     * callbacks such as updateCardsList and showAttachCardView always find it initialised.
     */
    private lateinit var cardsRecyclerViewAdapter: BankCardRecyclerViewAdapter
    /**
     * Created on the first showProgress(true) and then reused, so repeated show requests never
     * stack several dialogs on top of each other.
     */
    private var operationProgressDialog: RoundedProgressDialog? = null
    override val startReceiver = false

    @JvmField
    @InjectPresenter
    var bankCardsPresenter: BankCardsPresenter? = null

    /**
     * Lets onActivityResult tell the Google Pay result apart from the card-attach result; it must
     * not collide with Constants.REQUEST_ATTACH_BANK_CARD_CODE.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    /**
     * Fragment tag under which the 3-D Secure dialog is added to the fragment manager.
     */
    private val TAG_3DS = "3ds"

    /**
     * Moxy calls this instead of constructing the presenter itself, so the instance comes from the
     * session component rather than being created by this screen.
     */
    @ProvidePresenter
    fun provideBankCardsPresenter(): BankCardsPresenter {
        return Injector.getInstance().provideSessionComponent().bankCardsPresenter
    }

    /**
     * Lazy, so the injector lookup happens only when the first analytics event is logged.
     */
    private val analyticAggregator by lazy {
        Injector.getInstance().provideApplicationComponent().analyticAggregator
    }

    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var paymentsClient: PaymentsClient
    /**
     * Lazy backend client, used by the Google Pay card addition and by the 3-D Secure
     * confirmation.
     */
    private val backendService: RestApi by lazy { Injector.getInstance().provideConfigComponent().backendService }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // When the base activity asks to abort, the method returns before any layout, listener or
        // presenter wiring is done.
        if (shouldAbort()) return

        setContentView(R.layout.activity_bank_cards)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! holds because the toolbar was installed as the action bar on the line above.
        supportActionBar!!.apply {
            setTitle(R.string.bank_cards_screen_title)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(resources.getBoolean(R.bool.showToolbarTitle))
        }

        // The listener keeps the per-card actions here, so the adapter only reports clicks and
        // never talks to the presenter.
        cardsRecyclerViewAdapter = BankCardRecyclerViewAdapter(ArrayList(), object : BankCardRecyclerViewAdapter.OnListItemInteractionListener{
            override fun onMakeDefaultClick(bankCard: BankCard) {
                // Picking a card that is already the default only shows a hint; no dialog opens
                // and no request is sent.
                if (bankCard.mIsDefaultCard) {
                    Toast.makeText(this@BankCardsActivity, R.string.is_default_card_message, Toast.LENGTH_SHORT).show()
                } else {
                    AlertDialog.Builder(this@BankCardsActivity)
                        .setMessage(
                            String.format(
                                getString(R.string.make_card_default),
                                bankCard.mBankCardNumber
                            )
                        )
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            bankCardsPresenter!!.onMakeDefaultClick(bankCard)
                            // The event is logged only after the user confirms; pressing "no" does
                            // nothing at all.
                            analyticAggregator.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO,
                                Bundle().apply {
                                    putString("cards", "defualt")
                                }
                            )
                        }
                        .setNegativeButton(R.string.no) { _, _ ->

                        }
                        .show()
                }
            }

            override fun onRemoveClick(bankCard: BankCard) {
                // Both branches ask for the same confirmation and do the same three things on
                // approval (analytics, presenter call, event); the flag only decides which dialog
                // widget is used.
                if (resources.getBoolean(R.bool.showCustomAlertDialog)) {
                    showCustomRemoveCardDialog(bankCard)
                } else {
                    AlertDialog.Builder(this@BankCardsActivity)
                        .setTitle(R.string.confirm_removing)
                        .setMessage(
                            String.format(
                                getString(R.string.confirm_removal),
                                bankCard.mBankCardNumber
                            )
                        )
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.remove) { _, _ ->
                            Analytics.event(Analytics.AnalyticsEvent.bankcards_delete_tap, "", 0)
                            // The presenter performs the removal and is expected to refresh the
                            // list through updateCardsList or showNoCardsMessage.
                            bankCardsPresenter!!.onRemoveCardClick(bankCard)
                            analyticAggregator.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART,
                                Bundle())
                        }
                        .show()
                }

            }


        })
        // The same RecyclerView is looked up twice: once for the adapter and once for the spacing
        // divider between cards.
        findViewById<RecyclerView>(R.id.bankCardsList).adapter = cardsRecyclerViewAdapter
        findViewById<RecyclerView>(R.id.bankCardsList).addItemDecoration(SpaceDividerItemDecoration(this, 1).apply {
            setDrawable(ContextCompat.getDrawable(this@BankCardsActivity, R.drawable.divider_space_small)!!)
        })

        // The stock add-card button; the other add-card entry points below run the same handler.
        findViewById<TextView>(R.id.addCardButton).setOnClickListener {
            Analytics.event(Analytics.AnalyticsEvent.bankcards_add_tap, "", 0)
            bankCardsPresenter!!.onAddCardClick()
            analyticAggregator.logEvent(FirebaseAnalytics.Event.ADD_TO_CART,
                Bundle())
        }

        // With mangoo set, the addCard container becomes a second add-card entry point that
        // behaves exactly like addCardButton.
        if (resources.getBoolean(R.bool.mangoo)) {
            findViewById<LinearLayout>(R.id.addCard).setOnClickListener {
                Analytics.event(Analytics.AnalyticsEvent.bankcards_add_tap, "", 0)
                bankCardsPresenter!!.onAddCardClick()
                analyticAggregator.logEvent(FirebaseAnalytics.Event.ADD_TO_CART,
                    Bundle())
            }
        }

        // Hides the warning image for this flag; the later setImageResource calls still change its
        // drawable, but it stays hidden.
        if (resources.getBoolean(R.bool.hideBankCardIcon)) {
            findViewById<AppCompatImageView>(R.id.warningMessageImage).visibility = View.GONE
        }

        // Debt repayment is left to the presenter; whether the container is visible is controlled
        // through showPayDebtView.
        findViewById<Button>(R.id.toRepayButton).setOnClickListener {
            bankCardsPresenter!!.onPayDebtClick()
        }

        // The payments client has to exist before checkIsReadyToPay runs, because that check
        // queries it.
        compositeDisposable = CompositeDisposable()
        paymentsClient = PaymentsUtil.createPaymentsClient(this)
        checkIsReadyToPay()

        // The listener is attached now even though the button only becomes visible later in
        // setPwgAvailable, once readiness is known.
        findViewById<RelativeLayout>(R.id.gPayButton).setOnClickListener {
            bankCardsPresenter?.onGPayClick()
        }

        if (resources.getBoolean(R.bool.useCustomGPayButton)) {
            findViewById<LinearLayout>(R.id.addCardGpay).setOnClickListener {
                bankCardsPresenter?.onGPayClick()
            }
        }

        // Called last, so every view, listener and the adapter are in place before the presenter
        // starts pushing state into them.
        bankCardsPresenter!!.onAttach()
    }

    /**
     * Runs asynchronously; if the task fails with ApiException the failure is only logged, and the
     * Google Pay buttons keep the visibility they have in the layout.
     */
    private fun checkIsReadyToPay() {

        val readyToPayTask = PaymentsUtil.isReadyToPay(paymentsClient)
        readyToPayTask
                .addOnCompleteListener { task ->
                    try {
                        val result = task.getResult(ApiException::class.java)
                        setPwgAvailable(result!!)
                    } catch (exception: ApiException) {
                        Log.w("isReadyToPay failed", exception)
                    }
                }
    }

    /**
     * Changes visibility only when the device is ready and the presenter allows Google Pay; in
     * every other case nothing is touched. For example, with available = true, Google Pay enabled
     * and useCustomGPayButton = true, gPayButton ends up GONE and addCardGpay VISIBLE.
     */
    private fun setPwgAvailable(available: Boolean) {

        if (available && bankCardsPresenter?.isGooglePayEnabled()!!) {
            findViewById<RelativeLayout>(R.id.gPayButton).visibility = View.VISIBLE

            if (resources.getBoolean(R.bool.useCustomGPayButton)) {
                findViewById<RelativeLayout>(R.id.gPayButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.addCardGpay).visibility = View.VISIBLE
            }

        }
    }

    /**
     * Detaching only when finishing keeps the presenter attached through rotation or
     * backgrounding, where onStop runs but the screen will return.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) bankCardsPresenter!!.onDetach()
    }

    /**
     * Switches from any empty or error state back to the list before the adapter receives the new
     * cards.
     */
    override fun updateCardsList(bankCards: List<BankCard>) {
        showCardList()
        cardsRecyclerViewAdapter.updateCards(bankCards)
    }

    /**
     * Disables the Google Pay button so a second tap cannot start a parallel request;
     * onActivityResult makes it clickable again once this request code returns. The price string
     * is passed unchanged into the payment request builder.
     */
    override fun requestPayment(price: String?) {
        findViewById<RelativeLayout>(R.id.gPayButton).isClickable = false
        val transaction = PaymentsUtil.createTransaction(PaymentsUtil.microsToString(1))
        val request = PaymentsUtil.createPaymentDataRequest(transaction, price!!)
        val futurePaymentData = paymentsClient.loadPaymentData(request)

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        AutoResolveHelper.resolveTask(
                futurePaymentData, this, LOAD_PAYMENT_DATA_REQUEST_CODE)
    }


    @SuppressLint("RestrictedApi")
    private fun showCardList() {
        findViewById<RecyclerView>(R.id.bankCardsList).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.warningMessageContainer).visibility = View.GONE
        findViewById<TextView>(R.id.addCardButton).visibility = View.VISIBLE
        if (resources.getBoolean(R.bool.useCustomGPayButton)) {
            findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.addCard).visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showNoCardsMessage() {
        findViewById<RecyclerView>(R.id.bankCardsList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.warningMessageContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.warningMessage).setText(R.string.no_bank_cards_message)
        findViewById<AppCompatImageView>(R.id.warningMessageImage).setImageResource(R.drawable.ic_credit_card)

        findViewById<TextView>(R.id.addCardButton).visibility = View.VISIBLE
        if (resources.getBoolean(R.bool.mangoo)) {
            findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.addCard).visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showLoadingCardsError() {
        findViewById<RecyclerView>(R.id.bankCardsList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.warningMessageContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.warningMessage).setText(R.string.failed_to_load_cards)
        findViewById<AppCompatImageView>(R.id.warningMessageImage).setImageResource(R.drawable.ic_warning)
        findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
        if (resources.getBoolean(R.bool.mangoo)) {
            findViewById<LinearLayout>(R.id.addCard).visibility = View.GONE
        }
    }

    /**
     * When the list is empty it is switched from the empty message back to the list, so the
     * adapter's attaching row can be seen. The payment page's result comes back through
     * onActivityResult with REQUEST_ATTACH_BANK_CARD_CODE.
     */
    override fun showAttachCardView(paymentPageUri: String) {
        if (cardsRecyclerViewAdapter.itemCount == 0) {
            showCardList()
        }
        cardsRecyclerViewAdapter.showCardAttachingProcess()
        cardsRecyclerViewAdapter.notifyDataSetChanged()
        AttachCardViewDelegate.showAttachCardScreen(this, paymentPageUri)
    }

    @SuppressLint("RestrictedApi")
    override fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.VISIBLE
            findViewById<TextView>(R.id.addCardButton).visibility = View.VISIBLE
            if (resources.getBoolean(R.bool.mangoo)) {
                findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.addCard).visibility = View.VISIBLE
            }
        } else {
            findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.GONE
            findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
            if (resources.getBoolean(R.bool.mangoo)) {
                findViewById<LinearLayout>(R.id.addCard).visibility = View.GONE
            }
        }
    }

    /**
     * The isShowing check makes repeated show calls harmless, and setCancelable(false) stops the
     * user from dismissing the dialog while a request is running. Hiding before the dialog was
     * ever created does nothing.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            Log.i("lanvavex", "Show loading")
            val dialog = operationProgressDialog ?: RoundedProgressDialog(this)
                .also { operationProgressDialog = it }

            if (!dialog.isShowing) {
                dialog.setMessage(getString(R.string.processing_request))
                dialog.setCancelable(false)
                dialog.show()
            }
        } else {
            Log.i("lanvavex", "Hide loading")
            operationProgressDialog?.let {
                if (it.isShowing) it.dismiss()
            }
        }
    }

    /**
     * Both null and empty messages fall back to the generic "try again later" text.
     */
    override fun showOperationFailedMessage(message: String?) {
        if (message.isNullOrEmpty()) {
            Toast.makeText(this, R.string.please_try_again_later, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun showPayDebtView(visible: Boolean) {
        findViewById<LinearLayout>(R.id.payDebtContainer).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showDebtPaidMessage() {
        Toast.makeText(this, R.string.pay_debt_success_message, Toast.LENGTH_LONG).show()
    }

    /**
     * Unlike showOperationFailedMessage, only null falls back to the debt-payment failure text; an
     * empty string is shown as an empty toast.
     */
    override fun showMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, R.string.pay_debt_fail_message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * For the Google Pay request, OK parses the payment data, a cancel does nothing, and
     * RESULT_ERROR logs the status code. Any other result code falls through, but the button is
     * made clickable again in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    val paymentData = PaymentData.getFromIntent(data!!)
                    handlePaymentSuccess(paymentData!!)
                }
                RESULT_CANCELED -> Unit
                AutoResolveHelper.RESULT_ERROR -> {
                    val status = AutoResolveHelper.getStatusFromIntent(data)
                    handlePaymentError(status!!.statusCode)
                }
            }
            findViewById<RelativeLayout>(R.id.gPayButton).isClickable = true
        } else if (requestCode == Constants.REQUEST_ATTACH_BANK_CARD_CODE) {
            // Card attaching screen has finished: reload the cards
            if (resultCode == Constants.RESULT_ATTACH_BANK_CARD_CANCEL_CODE) {
                // Only the cancel code is handled: the attaching row is removed and the cards are
                // fetched again so the list matches the server.
                cardsRecyclerViewAdapter.hideCardAttachingProgress()
                bankCardsPresenter?.getCards()
            }

        }
    }

    /**
     * Sends the Google Pay token to the backend to add the card and opens
     * the 3-D Secure dialog when the backend asks for it.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {

        // When the payment data carries no token, nothing is sent and the user sees no message.
        val token = paymentData.paymentMethodToken

        if (token != null) {
            // The card is registered with the fixed label "Google Pay" and the raw token string
            // from the payment data.
            val request = backendService.addBankCard(CardBody("Google Pay", token.token))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            // A success without an ACS URL is treated as a card that is already known; with a URL,
            // the 3-D Secure dialog is opened with that URL and the md and paReq values from the
            // same response.
            request.subscribe { result ->
                if (result is Result.Success) {
                    val redirect3DS = result.response.redirect3DS
                    val url = redirect3DS?.acsUrl
                    if (url.isNullOrEmpty()) {
                        Toast.makeText(this@BankCardsActivity, R.string.card_already_added, Toast.LENGTH_SHORT).show()
                    } else {
                        ScrollingThreeDsDialogFragment
                                .newInstance(url, redirect3DS!!.md!!, redirect3DS.paReq!!)
                                .show(this@BankCardsActivity.fragmentManager, TAG_3DS)
                    }
                } else if (result is Result.Error) {
                    // Errors are shown through the toast helper that takes the whole Result.
                    toast(result)
                }
            }.addTo(createDisposable)

        }

    }

    /**
     * Only logs the failure; for example, status 7 is written as "Error code: 7", and the user
     * sees nothing.
     */
    private fun handlePaymentError(statusCode: Int) {
        val errorCode = String.format("Error code: %d", statusCode)
        Log.e("loadPaymentData failed", errorCode)
    }

    /**
     * Builds the same title, message and button texts as the AppCompat variant in onRemoveClick,
     * but shows them through DialogAndroidAlert as a fragment, so the dialog is managed by
     * supportFragmentManager.
     */
    private fun showCustomRemoveCardDialog(bankCard: BankCard) {
        val title = resources.getString(R.string.confirm_removing)
        val message = String.format(
            resources.getString(R.string.confirm_removal),
            bankCard.mBankCardNumber
        )
        val buttonAllow = resources.getString(R.string.remove)
        val buttonForbid = resources.getString(R.string.cancel)
        val dialog = DialogAndroidAlert.getDialogAlertAndroid(
            message,
            buttonAllow,
            buttonForbid,
            object : DialogAndroidAlert.DelegateDialogAndroid {
                // Runs the same analytics, presenter call and event as the AppCompat dialog's
                // positive button.
                override fun onSuccess() {
                    Analytics.event(Analytics.AnalyticsEvent.bankcards_delete_tap, "", 0)
                    bankCardsPresenter!!.onRemoveCardClick(bankCard)
                    analyticAggregator.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART,
                        Bundle())
                }

                // Cancelling just closes the dialog; no state changes.
                override fun onCancel() {

                }
            },
            title,
            true
        )

        dialog.show(supportFragmentManager, "RemoveCardDialog")
    }

    /**
     * Logs the SDK message for debugging and shows only a generic error to the user; nothing is
     * posted to the backend.
     */
    override fun onAuthorizationFailed(message: String?) {
        ApplicationDebugLogger.logLine("3DS authorization failed: $message")
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends md and paRes from the 3-D Secure step back to the backend with the progress helper
     * applied. On success the whole screen finishes; on an error it stays open with a toast.
     */
    override fun onAuthorizationCompleted(md: String, paRes: String) {
        backendService
                .post3Ds(Post3DsBody(md, paRes))
                .progress(this)
                .subscribe { result ->
                    Log.e("asdf", "AttachBankCardActivity.onAuthorizationCompleted $result")
                    if (result is Result.Success) {
                        finish()
                    } else if (result is Result.Error) {
                        toast(result)
                    }
                }
                .addTo(createDisposable)
    }

    /**
     * Subclass of the SDK's 3-D Secure dialog whose only change is to scroll its WebView whenever
     * the user touches an editable field.
     */
    class ScrollingThreeDsDialogFragment : ThreeDsDialogFragment() {

        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The !! assumes the SDK's dialog always inflates a root view.
            val root = super.onCreateView(inflater, container, savedInstanceState)!!
            // Lets the root apply system window insets when it is laid out.
            root.fitsSystemWindows = true

            val wv = root.findViewById<WebView>(R.id.web_view_three_ds)
            // On a touch over an input field it pages down three times, at 500, 1000 and 1500 ms.
            // Returning false leaves the touch for the WebView itself, so focusing and typing
            // still work.
            wv.setOnTouchListener { view, motionEvent ->
                if (wv.hitTestResult.type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    Handler().postDelayed( {
                        wv.pageDown(true)
                    }, 500)
                    Handler().postDelayed( {
                        wv.pageDown(true)
                    }, 1000)
                    Handler().postDelayed( {
                        wv.pageDown(true)
                    }, 1500)
                }
                false
            }

            return root
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {

            /**
             * Copies the argument bundle built by the SDK factory, so the subclass receives
             * acsUrl, md and paReq under exactly the keys the parent class reads, without this
             * code knowing those keys.
             */
            fun newInstance(acsUrl: String, md: String, paReq: String): ScrollingThreeDsDialogFragment {
                val fragment = ScrollingThreeDsDialogFragment()
                fragment.arguments = ThreeDsDialogFragment.newInstance(acsUrl, md, paReq).arguments
                return fragment
            }

        }

    }

}
