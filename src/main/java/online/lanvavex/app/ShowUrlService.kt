/*
 * Opens a URL in one of several ways, chosen by its content. URLs that contain the configured
 * next-app URL go to NextApp unchanged. All other URLs get the session id appended as a sessid
 * query parameter. The Context overload then hands the URL to an ACTION_VIEW intent. The
 * FragmentActivity overload picks an external viewer for PDFs, WebPageActivity, or
 * WebPageDialogFragment. Both overloads catch every exception and only log it, so callers get no
 * sign of failure.
 */
package online.lanvavex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import online.lanvavex.app.Activities.WebPageActivity
import online.lanvavex.app.WebPageDialog.WebPageDialogFragment
import online.lanvavex.app.presentation.di.Injector

object ShowUrlService {
    @JvmStatic
    @JvmOverloads
    fun showUrl(context: Context, url: String?, openedCallBack: (() -> Unit)? = null) {
        try {
            // A null or empty URL returns without doing anything.
            if (url?.isNotEmpty() != true) return
            if (url.contains(
                    Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl
                )
            ) {
                NextApp.showUrl(context, url)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // WebView debugging is switched on only in debug builds; the setter needs API
                    // 19.
                    WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
                }
                var fullUrl = url
                fullUrl +=  if (!url.contains("?")) "?" else  "&"
                fullUrl += "sessid=" +
                        Injector.getInstance().provideApplicationComponent()
                            .userSettingsRepository.sessionId
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(fullUrl)
                    )
                )
            }
        } catch (ex: Exception) {
            Log.e("lanvavex", ex.toString())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showUrl(fragmentActivity: FragmentActivity, url: String?, openedCallBack: (() -> Unit)? = null) {
        try {
            if (url?.isNotEmpty() != true) return
            // The emptiness check comes first because an empty configured value is contained in
            // every string and would send all URLs to NextApp.
            if (!TextUtils.isEmpty(Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl)
                && url.contains(
                    Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl)
            ) {
                NextApp.showUrl(fragmentActivity, url)
            } else {
                var fullUrl = url
                // a URL that already holds the session keeps it as it is
                if (!url.contains("sessid=")) {
                    fullUrl +=  if (!url.contains("?")) "?" else "&"
                    fullUrl += "sessid=" +
                            Injector.getInstance().provideApplicationComponent()
                                .userSettingsRepository.sessionId
                }
                // The PDF test uses the URL without the session suffix, lowercased, so .PDF
                // matches too. A URL with anything after the extension, such as a query, does not
                // match.
                val lower = url.lowercase()
                if (lower.endsWith(".pdf")) {
                    // показать PDF файл во внешней программе
                    fragmentActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(fullUrl)
                        )
                    )
                } else if (fragmentActivity.resources.getBoolean(R.bool.useWebPageActivity)) {
                    val intent = WebPageActivity.newIntent(fullUrl)
                    fragmentActivity.startActivity(intent)
                } else {
                    // Only this branch forwards openedCallBack.
                    WebPageDialogFragment.show(
                        fullUrl, fragmentActivity.supportFragmentManager,
                        openedCallBack = openedCallBack
                    )
                }
            }
        } catch (ex: Exception) {
            Log.e("lanvavex", ex.toString())
        }
    }
}
