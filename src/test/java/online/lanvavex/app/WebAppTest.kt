/*
 * Follows NextApp from a plain host activity into the web-app screen. The started intent must
 * carry the operator's next-app URL with the page path appended, the screen's WebView must load
 * exactly that URL, and the JavaScript object registered under the name Android must start the
 * bank cards screen.
 */
package online.lanvavex.app

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import online.lanvavex.app.presentation.activity.BankCardsActivity
import online.lanvavex.app.presentation.di.Injector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebAppTest {
    @Test
    fun aWebAppPageOpensInTheWebAppScreenOnTheOperatorsWebAppAndItsBridgeReachesTheAppsScreens() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NextApp.goToProfile(host)

        // The expected page is plain concatenation of the configured next-app URL and "profile",
        // with nothing inserted between them.
        val page = Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl + "profile"
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(page, opened.getStringExtra("url"))
        val screen = Robolectric.buildActivity(NextAppActivity::class.java, opened).setup().get()
        // The WebView is taken as the first child of the content view, so the screen has to place
        // it there directly.
        val webView = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(page, shadowOf(webView).lastLoadedUrl)

        (shadowOf(webView).getJavascriptInterface("Android") as NextAppJavaScriptInterface).goToBankCardsScreen()
        assertEquals(BankCardsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
