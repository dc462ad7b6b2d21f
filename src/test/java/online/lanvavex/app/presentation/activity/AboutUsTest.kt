/*
 * Walks a signed-in user from the map's side menu to the about dialog, then to the about-us
 * screen, and through its contract link to the contract page served by the local backend. The
 * opened Intent must be a VIEW of the contract URL held in the cached branding, and fetching that
 * address over HTTP must return 200 with the contract text. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package online.lanvavex.app.presentation.activity

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import java.net.HttpURLConnection
import java.net.URL
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.R
import online.lanvavex.app.carRejection.DialogAbout
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.next
import online.lanvavex.app.signIn
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    @Test
    fun theAboutDialogOpensAboutUsWhoseContractLinkOpensTheOperatorsContract() {
        val server = startStandInBackend()
        try {
            signIn("anna@example.org", "secret1")
            // The loading screen stores the operator's branding before it moves on to the map.
            val map = next<MapActivity>(Robolectric.buildActivity(LoadingActivity::class.java).setup().get())
            // The menu handler is called directly with the nav_about item, as a tap would do. The
            // dialog is a fragment, so the test waits until the fragment manager holds a
            // DialogAbout.
            map.onNavigationItemSelected(map.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_about))
            waitOnMainThreadFor { map.supportFragmentManager.fragments.any { it is DialogAbout } }
            val about = map.supportFragmentManager.fragments.filterIsInstance<DialogAbout>().single().dialog as AlertDialog
            about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            val aboutUs = next<AboutUsActivity>(map)

            aboutUs.findViewById<TextView>(R.id.textContract).performClick()

            val opened = startedBy(aboutUs)
            val contractUrl = Injector.getInstance().provideConfigComponent().brandingDataRepository.cachedBrandingInfo!!.links.contractUrl
            // Only the part before "?" is compared with the branding's URL. A query added after
            // it, as in "…/contract?x=1", still matches "…/contract".
            assertEquals(listOf(Intent.ACTION_VIEW, contractUrl), listOf(opened.action, opened.dataString!!.substringBefore("?")))
            // the operator's link, as its branding gives it, reaches the contract
            val page = URL(opened.dataString).openConnection() as HttpURLConnection
            assertEquals(200, page.responseCode)
            assertTrue(page.inputStream.reader().readText().contains("Rental contract of Riverside Cars."))
        } finally {
            server.stop()
        }
    }
}
