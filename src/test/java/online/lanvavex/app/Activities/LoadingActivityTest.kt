/*
 * Robolectric tests of the loading screen's routing: which activity it starts, or which dialog it
 * shows, given the test server, remote config defaults and stored settings. Each test gets a fresh
 * server and Preferences.firstRun set true. @After stops the server and resets the RxJava
 * scheduler hooks, region selection, base URL and city, which tests here change. The retry tests
 * swap the computation scheduler for a TestScheduler and advance it a minute at a time, so timers
 * fire without real waiting.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.launch
import online.lanvavex.app.location.DialogRegionSelection
import online.lanvavex.app.location.LocationFragment
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.dialogShowing
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.textsOf
import online.lanvavex.app.waitOnMainThreadFor
import online.lanvavex.app.widgets.DialogAndroidAlert
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInServer

/**
 * The start: the loading screen routes by what the backend and the settings say.
 */
@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
        Preferences.firstRun = true
    }

    @After
    fun stopServer() {
        server.stop()
        // RxJavaPlugins.reset undoes setComputationSchedulerHandler from the retry tests, so later
        // tests get the real computation scheduler back.
        RxJavaPlugins.reset()
        Constants.isUseRegionSelection = false
        Constants.baseUrl = ""
        Preferences.city = ""
    }

    private fun start(): LoadingActivity = launch(Intent(RuntimeEnvironment.getApplication(), LoadingActivity::class.java))

    private fun remoteConfig(vararg values: Pair<String, Any>) {
        // The repository is read and discarded before the defaults are set, so the config
        // component exists by then.
        Injector.getInstance().provideConfigComponent().configRepository
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*values))
    }

    private fun signIn(phone: String) {
        val api = Injector.getInstance().provideConfigComponent().backendService
        // The order matters: the token request makes the server issue a code, and lastSmsCode
        // reads that code back for the sign-in.
        answerOf<SmsToken> { api.requestSmsToken(phone, null, it) }
        answerOf<SessionData> { api.smsSignIn(phone, server.lastSmsCode(phone), it) }
    }

    @Test
    fun aFreshAppGoesToSmsSignIn() {
        assertEquals(SmsLoginActivity::class.java.name, startedBy(start()).component!!.className)
    }

    @Test
    fun aSignedInUserGoesToTheMapOnce() {
        signIn("79990000001")
        val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
        // setup runs create through resume and the first layout, so by now the loading screen has
        // already asked to start the map.
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
        val toMap = startedBy(loading.get())
        val loadingsAnswer = sessionRepository.sessionData
        // as the system does: the loading screen pauses, the map opens and its first refresh answers, the loading screen stops
        loading.pause()
        launch<MapActivity>(toMap)
        // The map's first refresh is detected by the session data object being replaced, compared
        // by identity.
        waitOnMainThreadFor { sessionRepository.sessionData !== loadingsAnswer }
        loading.stop()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the loading screen has stopped, no second start may be queued: the map must be
        // opened only once.
        assertNull(shadowOf(loading.get()).nextStartedActivity)
    }

    @Test
    fun anUnfinishedSignUpGoesOnInTheChat() {
        Injector.getInstance().provideApplicationComponent().userSettingsRepository.setIsSignupChatInProgress(true)
        assertEquals(ChatRegistrationActivity::class.java.name, startedBy(start()).component!!.className)
    }

    @Test
    fun theRegionListWhenTheConfigAsks() {
        remoteConfig("locations" to locations(server.baseUrl()))
        val loading = start()
        waitOnMainThreadFor { loading.supportFragmentManager.fragments.any { it is LocationFragment } }
        val list = loading.supportFragmentManager.fragments.filterIsInstance<LocationFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerRegionSelectionFragment)
        // The list is never attached to a window here, so it is measured and laid out by hand to
        // create its rows, and 1000 by 1000 fits both.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Row 0 is the country header in upper case and row 1 the city, each with exactly one
        // text.
        assertEquals(listOf("RIVERLAND", "Riverside"), (0 until list.childCount).map { textsOf(list.getChildAt(it)).single() })

        list.getChildAt(1).performClick()

        assertEquals(SmsLoginActivity::class.java.name, startedBy(loading).component!!.className)
        // Picking the city stores its url, which locations points at this test's server, and its
        // id as the city.
        assertEquals(server.baseUrl(), Constants.baseUrl)
        assertEquals("riverside", Preferences.city)
    }

    @Test
    fun theCityWhereTheDeviceIsIsOffered() {
        remoteConfig("locations" to locations(server.baseUrl()))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The device stands at 55.7521, 37.6176, about 13 m from Riverside's centre at 55.752,
        // 37.6175, well inside its radius of 5000, and the dialog is expected to name that city.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.7521; longitude = 37.6176 })
        val loading = start()
        waitOnMainThreadFor { loading.supportFragmentManager.findFragmentByTag("Location") != null }
        val dialog = loading.supportFragmentManager.findFragmentByTag("Location") as DialogRegionSelection
        assertTrue(textsOf(dialog.requireView()).contains("\"Riverside\""))

        dialog.requireView().findViewById<android.view.View>(R.id.dialog_ok).performClick()

        assertEquals(SmsLoginActivity::class.java.name, startedBy(loading).component!!.className)
        assertEquals("riverside", Preferences.city)
    }

    @Test
    fun anUpdateIsOfferedWhenANewerVersionIsOut() {
        // The test expects the app to take this latestAndroidAppVersion as newer than its own,
        // which brings up the update dialog.
        remoteConfig("latestAndroidAppVersion" to 305312305L)
        val loading = start()
        val dialog = dialogShowing("A new version is out")

        (dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()

        // Declining with the negative button lets the loading screen carry on to SMS sign-in.
        assertEquals(SmsLoginActivity::class.java.name, startedBy(loading).component!!.className)
    }

    @Test
    fun aRetryIsOfferedWhenTheBackendCannotBeReached() {
        // Computation-scheduler timers now run on this TestScheduler, which moves only when the
        // test advances it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Resumed but not yet drawn: the main thread runs only what the test lets it.
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).create().start().resume().get()
        shadowOf(Looper.getMainLooper()).idle()
        val branding = Injector.getInstance().provideConfigComponent().brandingDataRepository
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s until the branding has been fetched. The server is stopped only
        // after that first request, so only the later ones fail.
        while (branding.cachedBrandingInfo == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        server.stop()
        // Each check advances the scheduler a minute, firing any pending timer, until the retry
        // dialog is added.
        waitOnMainThreadFor {
            clock.advanceTimeBy(1, TimeUnit.MINUTES)
            loading.supportFragmentManager.findFragmentByTag("retry") != null
        }
        val dialog = loading.supportFragmentManager.findFragmentByTag("retry") as DialogAndroidAlert
        assertTrue(textsOf(dialog.requireView()).contains("Could not load data. Would you like to retry?"))
    }

    /**
     * The loading screen, resumed but not yet drawn, once the branding it asked for is in; that branding then asks for
     * password sign-in, as an operator's can (the stand-in's asks for SMS). The stored login is the seed user's.
     */
    private fun startWithStoredPassword(): LoadingActivity {
        // The login and password are stored before the screen is built, so the password path finds
        // them.
        Injector.getInstance().provideApplicationComponent().userSettingsRepository.apply {
            setLogin("anna@example.org")
            setPassword("secret1")
        }
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).create().start().resume().get()
        shadowOf(Looper.getMainLooper()).idle()
        val branding = Injector.getInstance().provideConfigComponent().brandingDataRepository
        val deadline = System.currentTimeMillis() + 10_000
        while (branding.cachedBrandingInfo == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val authentication = branding.cachedBrandingInfo!!.authentication
        // Overwrites the private authenticationMode field of the cached branding by reflection, so
        // the rest of this run takes the password path.
        authentication.javaClass.getDeclaredField("authenticationMode").apply { isAccessible = true }.set(authentication, AuthMode.Password)
        return loading
    }

    @Test
    fun aStoredPasswordSignsInAgainAndGoesToTheMap() {
        val loading = startWithStoredPassword()
        assertEquals(MapActivity::class.java.name, startedBy(loading).component!!.className)
    }

    @Test
    fun aSignInWithoutNetworkIsNotRepeatedButOffersARetry() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val loading = startWithStoredPassword()
        // With no active network, the stored-password sign-in cannot reach the server.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // the main thread's work runs out within seconds: the sign-in is not sent again and again
        val mainThread = shadowOf(Looper.getMainLooper())
        val until = System.currentTimeMillis() + 2_000
        // For 2 s, runs main-thread tasks one at a time and sleeps while idle. A sign-in that kept
        // re-posting itself would leave the looper busy at the end.
        while (System.currentTimeMillis() < until) if (mainThread.isIdle) Thread.sleep(10) else mainThread.runOneTask()
        assertTrue(mainThread.isIdle)
        waitOnMainThreadFor {
            clock.advanceTimeBy(1, TimeUnit.MINUTES)
            loading.supportFragmentManager.findFragmentByTag("retry") != null
        }
    }

    /**
     * One country with one location whose url is the server's. selectOnStart is the flag the
     * region-list test relies on to get the choice shown.
     */
    private fun locations(url: String) = """{"selectOnStart":true,"countries":[{"id":"riverland","name":{"en":"Riverland"},
        "locations":[{"id":"riverside","name":{"en":"Riverside"},"url":"$url","lat":55.752,"lon":37.6175,"radius":5000}]}]}"""
}
