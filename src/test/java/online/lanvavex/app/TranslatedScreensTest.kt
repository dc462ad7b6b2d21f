/*
 * Checks that texts from the backend's translation table reach the app's screens, matched by
 * resource name, and that the translating layer leaves other behaviour alone: the app's layout
 * inflater still builds a plain view from a bare tag, and string and text arrays read through the
 * app's resources equal those from the base resources. Each test starts a backend server first,
 * then stops it and clears the table cache.
 */
package online.lanvavex.app

import android.content.Intent
import android.widget.TextView
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.StandInServer

/**
 * The backend's translation table names texts by resource name; a screen shows its words.
 */
@RunWith(RobolectricTestRunner::class)
class TranslatedScreensTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
        // TranslationTable.cache is shared state that is not reset with each test's app, so
        // clearing it keeps this test's table out of the screens of later tests.
        TranslationTable.cache.value = null
    }

    @Test
    fun aScreenShowsTheBackendsWords() {
        // Filling the cache directly skips the fetch, and its keys are resource names, so any view
        // showing sign_in_hint or show_cars gets these words.
        TranslationTable.cache.value = mutableMapOf("sign_in_hint" to "Your phone, please", "show_cars" to "Just looking")
        // The app is opened from its loading screen, as a user opens it, and the test follows it
        // to the sign-in screen it starts next.
        val signIn = next<SmsLoginActivity>(launch(Intent(RuntimeEnvironment.getApplication(), LoadingActivity::class.java)))
        assertTrue(textsOf(signIn.window.decorView).containsAll(listOf("Your phone, please", "Just looking")))
    }

    @Test
    fun theTranslatingInflaterMakesAViewNamedByItsTagAlone() {
        val context = RuntimeEnvironment.getApplication()
        // The tag is a bare class name with no package and there is no parent; the inflater must
        // still resolve it to a TextView.
        assertTrue(LanvaVexLayoutInflater.from(context).onCreateView(context, null, "TextView", Robolectric.buildAttributeSet().build()) is TextView)
    }

    @Test
    fun aListOfTextsKeepsItsItems() {
        val base = LanvaVexApplication.instance.getBaseResources()
        val resources = RuntimeEnvironment.getApplication().resources
        // String and text arrays are compared separately because each is read through a different
        // Resources method.
        assertArrayEquals(base.getStringArray(android.R.array.phoneTypes), resources.getStringArray(android.R.array.phoneTypes))
        assertArrayEquals(base.getTextArray(android.R.array.phoneTypes), resources.getTextArray(android.R.array.phoneTypes))
    }
}
