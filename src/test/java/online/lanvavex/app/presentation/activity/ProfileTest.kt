/*
 * Opens the map as a signed-in user and picks the side menu's profile entry by calling the menu
 * handler directly. It then checks that the profile screen started from the map shows the first
 * name, second name and e-mail the backend holds for that user. The server is stopped in finally.
 */
package online.lanvavex.app.presentation.activity

import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import online.lanvavex.app.Activities.openMap
import online.lanvavex.app.R
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.next
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun theSideMenusProfileShowsTheSignedInUserAsTheBackendHasThem() {
        val server = startStandInBackend()
        try {
            markLoadingScreenRun()
            val map = openMap("anna@example.org", "secret1")

            map.onNavigationItemSelected(map.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_profile))
            val profile = next<ProfileActivity>(map)

            assertEquals(listOf("Anna", "Driver", "anna@example.org"),
                    listOf(R.id.textUserFirstName, R.id.textUserSecondName, R.id.textEmail).map { profile.findViewById<TextView>(it).text.toString() })
        } finally {
            server.stop()
        }
    }
}
