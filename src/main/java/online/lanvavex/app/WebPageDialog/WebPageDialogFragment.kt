/*
 * Shows a URL in a WebView with JavaScript on and a close button. newInstance builds it for
 * embedding, with a close callback. show opens it as a dialog without one, so there close
 * dismisses it. The URL travels in the arguments under "url".
 */
package online.lanvavex.app.WebPageDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.R

/**
 * A web page (documents, rules, the operator's pages) with a close button: a dialog of its own, or
 * the content of WebPageActivity.
 */
class WebPageDialogFragment : LanvaVexDialogFragment() {
    /**
     * Held only in memory, not in the arguments; when null, close dismisses instead.
     */
    private var onClose: (() -> Unit)? = null

    companion object {
        private const val KEY_URL = "url"

        fun newInstance(url: String, onClose: () -> Unit): Fragment = WebPageDialogFragment().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
            this.onClose = onClose
        }

        fun show(url: String, fragmentManager: FragmentManager, openedCallBack: (() -> Unit)?) {
            // The fragment is tagged "url"; the callback runs as soon as showing is requested,
            // before the dialog is on screen.
            WebPageDialogFragment().apply { arguments = Bundle().apply { putString(KEY_URL, url) } }.show(fragmentManager, KEY_URL)
            openedCallBack?.invoke()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_page, container, false)
        view.findViewById<WebView>(R.id.webPageView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps followed links inside this WebView instead of passing
            // them to a browser.
            webViewClient = WebViewClient()
            loadUrl(requireArguments().getString(KEY_URL)!!)
        }
        // invoke returns Unit, never null, so dismiss runs only when onClose is null.
        view.findViewById<View>(R.id.webPageClose).setOnClickListener { onClose?.invoke() ?: dismiss() }
        return view
    }
}
