package online.lanvavex.app

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * The operator's web app (NextApp): the page given in the "url" extra; its script reaches the app
 * through the bridge named "Android".
 */
class NextAppActivity : AppCompatActivity() {
    private val bridge = NextAppJavaScriptInterface(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(bridge, "Android")
        webView.loadUrl(intent.getStringExtra("url")!!)
    }

    override fun onDestroy() {
        bridge.releaseTorch()
        super.onDestroy()
    }
}
