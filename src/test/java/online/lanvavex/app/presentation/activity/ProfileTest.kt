package online.lanvavex.app.presentation.activity

import android.widget.TextView
import online.lanvavex.app.R
import online.lanvavex.app.signIn
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun theProfileShowsTheSignedInUserAsTheBackendHasThem() {
        val server = startStandInBackend()
        try {
            signIn("anna@example.org", "secret1")

            val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

            assertEquals(listOf("Anna", "Driver", "anna@example.org"),
                    listOf(R.id.textUserFirstName, R.id.textUserSecondName, R.id.textEmail).map { profile.findViewById<TextView>(it).text.toString() })
        } finally {
            server.stop()
        }
    }
}
