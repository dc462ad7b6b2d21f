/*
 * Hosts a web page for attaching a bank card, loaded from the paymentUri extra. The outcome goes
 * to the static resultListener in the companion object rather than through activity results. The
 * done button reports onDone, while the toolbar, cancel button and back key report onCancel; each
 * then finishes the activity. While pages load, both the web client and the chrome client compare
 * the page's original URL with the companion url prefix and report onCancel on a match, gated by
 * isCheckOne. Load and HTTP errors are wrapped in exceptions and logged to analytics.
 */
package online.lanvavex.app.presentation.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_attach_bank_card_web_view.*
import online.lanvavex.app.BuildConfig
import online.lanvavex.app.Constants
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator

class AttachBankCardWebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Chooses the branch finish takes; while it is false, finish sets the cancel result code.
     */
    private var isAdded: Boolean = false
    /**
     * When false, the next prefix check is skipped; every check resets it to true. Example: the
     * extra "isCheckOne" is true, so this starts false, and the first onPageStarted skips the
     * cancel report and sets it true for every later check.
     */
    var isCheckOne = true

    private val analyticsAggregator: AnalyticAggregator by lazy { trekContext.analyticsAggregator }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_attach_bank_card_web_view)

        webView = findViewById(R.id.webView)

        val paymentUri = intent.getStringExtra(EXTRA_PAYMENT_URI)
        // The extra is inverted, and a missing extra leaves checking on.
        isCheckOne = !intent.getBooleanExtra("isCheckOne", false)

        // Colour 0 is fully transparent ARGB, so nothing is painted behind the page content.
        webView.setBackgroundColor(0)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            resultListener?.onCancel()
            finish()
        }

        doneButton.setOnClickListener {
            resultListener?.onDone()
            finish()
        }

        cancelButton.setOnClickListener {
            resultListener?.onCancel()
            finish()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of the web content is on only in debug builds; the call exists
            // from KitKat on.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        }
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = MyGoogleChromeClient()
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.builtInZoomControls = true
        // Callers must supply EXTRA_PAYMENT_URI; without it the !! throws here.
        webView.loadUrl(paymentUri!!)
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources go with the activity.
        webView.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
      resultListener?.onCancel()
        // The superclass finishes the activity, which runs the finish override below.
        super.onBackPressed()
    }

    override fun finish() {
        // Both branches end in super.finish; they differ only in whether the cancel result code is
        // set.
        if (!isAdded) {
            setResult(Constants.RESULT_ATTACH_BANK_CARD_CANCEL_CODE)
            super.finish()
        } else {
            isAdded = true
            super.finish()
        }
    }

    interface ResultListener {
        fun onDone()
        fun onCancel()
    }

    companion object {
        /**
         * Static, so the caller must set it before starting this activity, and it outlives the
         * activity.
         */
        var resultListener: ResultListener? = null

        /**
         * A URL prefix that marks a cancel page; left empty, no page matches.
         */
        var url = ""

        const val EXTRA_PAYMENT_URI = "paymentUri"
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Older overload: loads the URL in this same view.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // From Lollipop on, the request URL is loaded here and true is returned, so the
            // WebView does not handle the navigation a second time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.url.toString())
                return true
            } else {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // The progress indicator is hidden and the page shown only once loading finishes.
            pageLoadingProgress.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The prefix check runs on page start and again on every progress update, so one page
            // can report onCancel several times. With no prefix set no page is a cancel page.
            if (isCheckOne && AttachBankCardWebViewActivity.url.isNotEmpty() && view.originalUrl != null && view.originalUrl!!.indexOf(AttachBankCardWebViewActivity.url) == 0) resultListener?.onCancel()
            isCheckOne = true
        }

        override fun onReceivedError(
            view: WebView, errorCode: Int,
            description: String, failingUrl: String
        ) {
            // Old-style error callback: the code, description and failing URL go into one
            // exception message for analytics.
            analyticsAggregator.logException(ReceivedException(errorCode, description, failingUrl), "onReceivedError")
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
            analyticsAggregator.logException(ReceivedException(rerr.errorCode, rerr.description.toString(), req.url.toString()), "onReceivedError")
            super.onReceivedError(view, req, rerr)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            analyticsAggregator.logException(ReceivedHttpException(errorResponse), "onReceivedHttpError")
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    /**
     * These exceptions carry no stack purpose beyond their message text for the analytics log.
     */
    private class ReceivedException(code: Int, description: String, failingUrl: String) : Exception("code: $code, description: $description, failingUrl: $failingUrl")
    private class ReceivedSslException(sslError: SslError) : Exception("$sslError")
    @TargetApi(Build.VERSION_CODES.M)
    private class ReceivedHttpException(webResourceResponse: WebResourceResponse) : Exception("code: ${webResourceResponse.statusCode}, phrase: ${webResourceResponse.reasonPhrase}")


    private inner class MyGoogleChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            if (view.originalUrl != null) {
                // A match means the original URL begins with the prefix. Example: prefix "abc" and
                // original URL "abcdef" give indexOf 0, so onCancel is reported.
                if (isCheckOne && url.isNotEmpty() && view.originalUrl!!.indexOf(url) == 0) resultListener?.onCancel()
                isCheckOne = true
            }
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Console output from the page goes to logcat; returning true marks the message
            // handled.
            Log.d("WebView", consoleMessage.message())
            return true
        }
    }

    /**
     * Built on the application context and reports itself as a text editor to the input method
     * system.
     */
    inner class PaymentsWebView(context: Context) : WebView(context.applicationContext) {

        override fun onCheckIsTextEditor(): Boolean {
            return true
        }

    }
}
