/*
 * Collects a bank card's number, expiry and CVV, turns them into an encrypted cryptogram with the
 * card SDK and posts it to the backend to attach the card. onCreate reads the payment page URI
 * from the intent and sets up input formatting, and onStart sets up validation and the submit
 * button. Each click is validated, encrypted and sent behind a progress dialog. A response with an
 * ACS URL opens a 3DS web dialog, and this activity, as its listener, posts the returned MD and
 * PaRes and closes on success.
 */
package online.lanvavex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.addbankcard.CardResponse
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.widgets.RoundedProgressDialog

import ru.cloudpayments.sdk.cp_card.CPCard
import ru.cloudpayments.sdk.three_ds.ThreeDSDialogListener
import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment

class AttachBankCardActivity : BaseLanvavexActivity(), ThreeDSDialogListener {
	
	/**
	 * finish reads this flag to decide whether to set the cancel result code before closing.
	 */
	private var isAdded = false
	
	/**
	 * Resolved from the Injector config component on first use, so activities that abort in
	 * onCreate never touch it.
	 */
	private val backendService by lazy { createBackendService() }
	
	override fun onCreate( savedInstanceState: Bundle? )
	{
		super.onCreate( savedInstanceState )
		if( shouldAbort() ) return
		requestPortrait()
		setContentView( R.layout.activity_attach_bank_card )
		
		// The !! makes a launch without this extra crash here; the intent built by newIntent
		// always carries it.
		paymentPageUri = intent.getStringExtra( KEY_PAYMENT_PAGE_URI ) !!
		
		
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		supportActionBar !!.apply { 
			setDisplayShowHomeEnabled(true)
			setDisplayHomeAsUpEnabled(true)
			setTitle(R.string.add_a_card)
		}
		toolbar.setNavigationOnClickListener { finish() }
		
		// Keeps at most 16 digits grouped in fours, for example 1234567890123456 shows as 1234
		// 5678 9012 3456, and the expiry as MM/YY.
		format(findViewById(R.id.attachBankCardNumber), this, 16, listOf(12 to ' ', 8 to ' ', 4 to ' '))
		format(findViewById(R.id.attachBankCardExpiration), this, 4, listOf(2 to '/'))
		
		val cvv = findViewById<EditText>(R.id.attachBankCardCvv)
		// The handler returns true, so every editor action on the CVV field is consumed and only
		// hides the keyboard.
		RxTextView.editorActions(cvv) {
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.attachBankCardCvv).windowToken, 0)
			true
		}.subscribe()
			.addTo(createDisposable)
	}
	
	private fun createBackendService(): RestApi {
		return Injector.getInstance().provideConfigComponent().backendService
	}
	
	override fun onStart()
	{
		super.onStart()
		
		val numberValidation = ValidationData(findViewById(R.id.attachBankCardNumber), { getNumber(this) }, { isValidNumber(it) }, R.string.please_enter_16_digits)
		val expirationValidation = ValidationData(findViewById(R.id.attachBankCardExpiration), { getExpiration(this) }, { isValidExpiration(it) }, R.string.please_enter_date)
		val cvvValidation = ValidationData(findViewById(R.id.attachBankCardCvv), { getCvv(this) }, { isValidCvv(it) }, R.string.please_enter_3_or_4_digits)
		val nameValidation = ValidationData(findViewById(R.id.attachBankCardName), { getName() }, { isValidName(it) }, R.string.please_enter_a_name)
		val validations = listOf(numberValidation, expirationValidation, cvvValidation, nameValidation)
		
		// Errors are set only on a button click; typing clears a field's error once its current
		// value passes its check, but never sets one.
		validations.forEach { v -> startDisposable += RxTextView.textChanges(v.field).subscribe { if( v.valid(v.value()) ) v.field.error = null } }
		
		findViewById<TextView>(R.id.attachBankCardButton)
			.loggedClicks()
			.flatMapSingle {
				// Every field is checked, not just up to the first failure, so all invalid fields
				// show their errors at once.
				var invalid = false
				validations.forEach { v -> if( !v.valid(v.value()) ) {
					v.field.error = getString(v.message)
					invalid = true
				} }
				
				if( invalid ) {
					// A Single that never emits sends nothing downstream, and since no error is
					// raised, the click stream and its subscription stay alive for the next tap.
					Single.never()
				} else {
					
					// The URI must contain "publicId=", otherwise find returns null and !! throws.
					val publicId = Regex("publicId=([^&]+)").find(paymentPageUri) !!.groupValues[1]
					
					try
					{
						// Number and expiry are passed as digits only; the CVV is passed as typed.
						val creds = CPCard(getNumber(this), getExpiration(this), getCvv(this)).cardCryptogram(publicId)
						backendService.addBankCard(CardBody(getName(), creds))
							.progress(this)
					}
					catch( e: Exception )
					{
						// Any exception from building the cryptogram is shown as a card number
						// error, and no request is sent for that click.
						numberValidation.field.error = getString(numberValidation.message)
						Single.never<Result<CardResponse>>()
					}
					
				}
			}
			.subscribe { Log.e("asdf","AttachBankCardActivity.addBankCard $it" );when( it ) {
				is Result.Success -> {
					// The safe call makes a missing redirect3DS count as empty too, so such a
					// success is treated as a card that needs no 3DS step.
					if( it.response.redirect3DS?.acsUrl.isNullOrEmpty() )
					{
						toast(R.string.card_already_added)
						finish()
					}
					else
					{
						val redirect3DS = it.response.redirect3DS
						val acsUrl = redirect3DS !!.acsUrl !!
						// The fragment hands the 3DS outcome back through onAuthorizationCompleted
						// or onAuthorizationFailed on this activity.
						ScrollingThreeDsDialogFragment.newInstance(acsUrl, redirect3DS.MD!!, redirect3DS.paReq!!)
							.show( fragmentManager, TAG_3DS )
					}
				}
				is Result.Error -> {
					toast(it)
				}
			} }
			.addTo(startDisposable)
	}
	
	/**
	 * Private to the activity, so the companion helpers reach it through with(activity).
	 */
	private fun String.digits() = filter { it.isDigit() }
	
	private fun toast( text: Int) = Toast.makeText( this, text, Toast.LENGTH_SHORT ).show()
	
	private fun toast(e: Result.Error<*>) = Toast.makeText( this, e.message ?: getString(R.string.unknown_error), Toast.LENGTH_SHORT ).show()

	/**
	 * The dialog shows on subscribe and is dismissed on success, error or dispose; the answer comes on
	 * the main thread, where its toasts and dialogs can show.
	 */
	internal fun <T> Single<T>.progress(context: Context): Single<T> {
		// A new dialog is made on each call, so each request gets its own.
		val dialog = RoundedProgressDialog(context)
		return observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
			dialog.show()
		}.doFinally {
			dialog.dismiss()
		}
	}
	
	override fun onAuthorizationFailed(error: String?) {
		ApplicationDebugLogger.logLine("3DS authorization failed: $error")
		toast(R.string.unknown_error)
	}
	
	override fun onAuthorizationCompleted(md: String, paRes: String) {
		// Posts the MD and PaRes from the 3DS page; only success closes the screen, and an error
		// leaves the user here with a toast.
		backendService.post3Ds(Post3DsBody(md, paRes))
		.progress(this)
		.subscribe {
			Log.e("asdf","AttachBankCardActivity.onAuthorizationCompleted $it" );when( it ) {
				is Result.Success -> {
					finish()
				}
				is Result.Error -> {
					toast(it)
				}
			} }
		.addTo(createDisposable)
	}
	
	override fun finish() {
		if( isAdded )
		{
			isAdded = true
			super.finish()
		}
		else
		{
			// Without isAdded set, the caller receives the cancel code from
			// startActivityForResult.
			setResult(Constants.RESULT_ATTACH_BANK_CARD_CANCEL_CODE)
			super.finish()
		}
	}
	
	lateinit var paymentPageUri : String
	
	/**
	 * Bundles a field, a reader for its cleaned value, a check for that value and the error string
	 * resource shown when the check fails.
	 */
	private class ValidationData(val field: EditText, val value: () -> String, val valid: (String) -> Boolean, val message: Int)
	
	companion object {
		
		private const val KEY_PAYMENT_PAGE_URI = "paymentPageUri"
		
		private const val TAG_3DS = "3ds"
		
		fun nativeLaunched( activity: Activity, paymentPageUri: String ) : Boolean
		{
			// Starts the activity only when the config flag cpApi is on and the URI contains
			// "cloudpayments"; false means nothing was launched.
			return if( Injector.getInstance().provideConfigComponent().configRepository.cpApi && paymentPageUri.contains("cloudpayments") )
			{
				activity.startActivityForResult( newIntent(paymentPageUri), Constants.REQUEST_ATTACH_BANK_CARD_CODE)
				true
			}
			else false
		}
		
		private fun newIntent(paymentPageUri: String): Intent = Intent(LanvaVexApplication.instance, AttachBankCardActivity::class.java).also { it.putExtra(KEY_PAYMENT_PAGE_URI, paymentPageUri) }
		
		private fun format(subject: EditText, activity: AttachBankCardActivity, length: Int, mapping: List<Pair<Int, Char>>) {
			RxTextView.afterTextChangeEvents(subject)
				.subscribe {
					
					val s = it.editable()?.toString() ?: ""
					
					val sanitized = StringBuilder(with(activity) { s.digits() }.take(length))
					// Inserts run from the highest index down, so earlier inserts don't shift
					// later ones: twelve digits give 1234 5678 9012, with no trailing space,
					// because an insert needs more characters than its index.
					mapping.forEach { (i, c) -> if( sanitized.length > i ) sanitized.insert(i, c) }
					
					// Only text that differs is written back; setText fires this listener again,
					// and the second pass yields the same string, which ends the loop.
					val finished = sanitized.toString().takeIf { it != s }
					
					if( finished != null )
					{
						val selection = subject.selectionStart
						subject.setText(finished)
						// A cursor at the end of the old text moves to the end of the new one, for
						// example after the fifth digit makes 1234 5. Any other cursor keeps its
						// old index.
						subject.setSelection(if( selection == s.length ) finished.length else selection)
					}
					
				}
				.addTo( activity.createDisposable )
		}
		
		private fun getNumber(activity: AttachBankCardActivity) = with(activity) { findViewById<EditText>(R.id.attachBankCardNumber).getText().toString().digits() }
		private fun getExpiration(activity: AttachBankCardActivity) = with(activity) { findViewById<EditText>(R.id.attachBankCardExpiration).getText().toString().digits() }
		private fun getCvv(activity: AttachBankCardActivity) = activity.findViewById<EditText>(R.id.attachBankCardCvv).getText().toString()
		private fun getName(): String {
			return " "
		}
		
		private fun isValidNumber(s: String) = CPCard.isValidNumber(s)
		/**
		 * On top of the SDK check, it needs exactly four digits with the first two a month from 01
		 * to 12, so 1325 fails.
		 */
		private fun isValidExpiration(s: String) = CPCard.isValidExpDate(s) && s.length == 4 && s.substring(0, 2).toInt().let { it in 1..12 }
		private fun isValidCvv(s: String) = s.length in 3..4
		private fun isValidName(s: String) = s.isNotEmpty()
		
	}
	
	class ScrollingThreeDsDialogFragment : ThreeDsDialogFragment() {
		
		companion object {
			
			fun newInstance(acsUrl: String, md: String, paReq: String): ScrollingThreeDsDialogFragment {
				val fragment = ScrollingThreeDsDialogFragment()
				// The base factory builds the argument bundle, which is copied so the base class
				// reads the ACS URL, MD and PaReq as usual.
				fragment.arguments = ThreeDsDialogFragment.newInstance(acsUrl, md, paReq).arguments
				return fragment
			}
		}
		
		override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = super.onCreateView(inflater, container, savedInstanceState)!!.also {
			
			it.fitsSystemWindows = true
			val webView = it.findViewById<WebView>(R.id.web_view_three_ds)
			// When a text field is tapped, scroll down a few times so it stays visible above the keyboard
			webView.setOnTouchListener { _, _ -> if( webView.hitTestResult.type == WebView.HitTestResult.EDIT_TEXT_TYPE ) {
				// Three page-downs at 500, 1000 and 1500 ms.
				Handler().postDelayed({ webView.pageDown(true) }, 500L)
				Handler().postDelayed({ webView.pageDown(true) }, 1000L)
				Handler().postDelayed({ webView.pageDown(true) }, 1500L)
			} ; false }
			
		}
		
		override fun onDestroyView() {
			super.onDestroyView()
		}
		
	}
	
}
