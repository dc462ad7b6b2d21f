/*
 * Each test shows a dialog on a plain AppCompatActivity and runs the main looper so the show is
 * committed. It then recreates the activity and looks the dialog up again by its tag. JUnit
 * creates a new test instance per test, so each test gets its own screen.
 */
package online.lanvavex.app.widgets

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import online.lanvavex.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's dialogs when the screen under them is recreated, as on a rotation.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()

    /**
     * Idling after recreate lets the fragment manager restore its dialogs before the caller looks
     * for them.
     */
    private fun recreated(): AppCompatActivity = screen.recreate().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aMapChosenAfterTheScreenIsRecreatedStillOpensTheDirections() {
        val google = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=55.75,37.61"))
        DialogMapsChooser.getDialog(google, Intent(Intent.ACTION_VIEW, Uri.parse("yandexmaps://maps.yandex.ru/?rtext=~55.75,37.61")))
            .show(screen.get().supportFragmentManager, "mapsChooser")
        shadowOf(Looper.getMainLooper()).idle()

        val activity = recreated()
        activity.supportFragmentManager.findFragmentByTag("mapsChooser")!!.requireView().findViewById<View>(R.id.buttonGoogle).performClick()

        // The intents survived recreation, so the Google button still starts the first one.
        assertEquals(google.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun anAlertRecreatedWithoutItsTextsAndDelegateIsClosed() {
        DialogAndroidAlert.getDialogAlertAndroid("Remove the card?", "OK", "Cancel", null)
            .show(screen.get().supportFragmentManager, "alert")
        shadowOf(Looper.getMainLooper()).idle()

        // An alert given a null delegate does not come back after recreation.
        assertNull(recreated().supportFragmentManager.findFragmentByTag("alert"))
    }
}
