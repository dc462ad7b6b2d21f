/*
 * Each test starts LoadingActivity with launch and follows the screen it starts, using next or
 * startedBy. Whether news slides appear depends on the TranslationTable cache and the stored
 * Preferences.newsUrlsHash. The intro depends on Preferences.firstRun, so tests set these values
 * before starting.
 */
package online.lanvavex.app.slideshow

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.chabbal.slidingdotsplash.SlidingSplashView
import online.lanvavex.app.Activities.FirstOpenActivity
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.answerOf
import online.lanvavex.app.launch
import online.lanvavex.app.next
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.textsOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.StandInServer

/**
 * Slides before the next screen: the backend's news once, and the first-open intro.
 */
@RunWith(RobolectricTestRunner::class)
class SlideshowTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared so the news texts one test puts in the cache are not seen by the next test.
        TranslationTable.cache.value = null
    }

    private fun start(): LoadingActivity = launch(Intent(RuntimeEnvironment.getApplication(), LoadingActivity::class.java))

    @Test
    fun newsFromTheBackendAreShownOnceBeforeTheMap() {
        val api = Injector.getInstance().provideConfigComponent().backendService
        // Signs in by SMS directly through the backend service, using the code the server last
        // recorded for that number. answerOf supplies each call's callback.
        answerOf<SmsToken> { api.requestSmsToken("79990000001", null, it) }
        answerOf<SessionData> { api.smsSignIn("79990000001", server.lastSmsCode("79990000001"), it) }
        // The image URL points at the running server, so the slide's image loads from it.
        TranslationTable.cache.value = mutableMapOf("news_1_title" to "Scooters are here",
                "news_1_description" to "Ride one from the map", "news_1_image" to server.baseUrl() + "/api/captcha")
        // Zero marks the news as not yet seen. After the slideshow, the second start below goes
        // straight to MapActivity, so the news shows only once.
        Preferences.newsUrlsHash = 0

        val news = next<SlideshowActivity>(start())
        assertTrue(textsOf(news.window.decorView).containsAll(listOf("Scooters are here", "Ride one from the map")))
        news.findViewById<TextView>(R.id.slideshowNext).performClick()
        assertEquals(MapActivity::class.java.name, startedBy(news).component!!.className)

        assertEquals(MapActivity::class.java.name, startedBy(start()).component!!.className)
    }

    @Test
    fun theFirstOpenIntroEndsInSignIn() {
        // Lets the loading screen run once before the intro is launched directly.
        startedBy(start())
        Preferences.firstRun = true
        val intro = launch<FirstOpenActivity>(FirstOpenActivity.newIntent(AuthMode.Sms))
        val continueButton = intro.findViewById<TextView>(R.id.contButton)
        // The continue button is hidden on the first slide.
        assertEquals(View.GONE, continueButton.visibility)

        intro.findViewById<SlidingSplashView>(R.id.splash).currentItem = 1
        continueButton.performClick()

        assertEquals(SmsLoginActivity::class.java.name, startedBy(intro).component!!.className)
        // Finishing the intro clears firstRun.
        assertFalse(Preferences.firstRun)
    }
}
