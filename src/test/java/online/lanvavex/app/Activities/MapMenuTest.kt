/*
 * Checks that each item of the map screen's side menu opens its screen, web page or dialog,
 * against a backend server started for each test. Setup loads the branding, signs in and installs
 * a custom menu fetched from the backend, waiting for both async callbacks before building
 * MapActivity. Each item is triggered through click, which opens the drawer, selects the item and
 * requires the drawer to be closed again. Results are read as the next started intent or the
 * latest dialog, and links opened from the app are expected to carry the session id as a sessid
 * parameter.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.NextAppActivity
import online.lanvavex.app.R
import online.lanvavex.app.SettingsController
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.SupportMenuBottomSheetDialog
import online.lanvavex.app.answerOf
import online.lanvavex.app.carRejection.DialogAbout
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.activity.BankCardsActivity
import online.lanvavex.app.presentation.activity.PromoActivity
import online.lanvavex.app.presentation.activity.VoucherActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.StandInServer

/**
 * The map screen's side menu: each item opens its screen, page or dialog.
 */
@RunWith(RobolectricTestRunner::class)
class MapMenuTest {
    private lateinit var server: StandInServer
    private lateinit var map: MapActivity

    @Before
    fun openMap() {
        server = startStandInBackend()
        markLoadingScreenRun()
        val config = Injector.getInstance().provideConfigComponent()
        // Set from the callback; the empty failure callbacks leave it null, and the wait below
        // then never succeeds.
        var branding: BrandingInfo? = null
        config.brandingDataRepository.requestBrandingInfo(object : BrandingDataRepository.LoadBrandingInfoCallback {
            override fun onResult(brandingInfo: BrandingInfo) {
                branding = brandingInfo
            }

            override fun onDataNotAvailable() {}
        })
        var signedIn: SessionData? = null
        Injector.getInstance().provideSessionComponent().sessionRepository.signIn("anna@example.org", "secret1",
            object : SessionRepository.SignInCallback {
                override fun onSignInSuccess(sessionData: SessionData) {
                    signedIn = sessionData
                }

                override fun onError(errorCode: Int, errorMessage: String?) {}
            })
        // The custom menu JSON is fetched synchronously through answerOf and stored before the
        // activity is built.
        SettingsController.getInstance().setCustomMenu(answerOf<String> { config.backendService.getCustomItemJson("en", it) } as String)
        // The activity is built only once both the branding and the session have arrived.
        waitOnMainThreadFor { branding != null && signedIn != null }
        map = Robolectric.buildActivity(MapActivity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun click(itemId: Int) {
        map._DrawerLayout.openDrawer(android.view.Gravity.START)
        // Calls onNavigationItemSelected directly with the menu item, as a tap on it would.
        map.onNavigationItemSelected(map.findViewById<NavigationView>(R.id.navigationView).menu.findItem(itemId))
        shadowOf(Looper.getMainLooper()).idle()
        // Every item must close the drawer it was chosen from.
        assertFalse(map._DrawerLayout.isDrawerOpen(android.view.Gravity.START))
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call reads the next one; the
     * return type is declared non-null.
     */
    private fun started(): Intent = shadowOf(map).nextStartedActivity

    /**
     * Reads the title of the latest dialog, which is the one the last click opened.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun everyItemOpensItsScreenPageOrDialog() {
        // Six item-to-screen pairs; trips and bonus purchase both start NextAppActivity.
        val screens = listOf(
            R.id.nav_bank_cards to BankCardsActivity::class.java, R.id.nav_voucher to VoucherActivity::class.java,
            R.id.nav_promo to PromoActivity::class.java, R.id.nav_tech_menu to TechActivity::class.java,
            R.id.nav_my_trips to NextAppActivity::class.java, R.id.nav_purchase_bonuses to NextAppActivity::class.java
        )
        // Each click's intent is taken right after it, keeping the started queue aligned with the
        // items.
        screens.forEach { (item, screen) ->
            click(item)
            assertEquals(screen.name, started().component!!.className)
        }

        click(R.id.nav_rates)
        assertEquals("http://localhost:8080/api/rates/html", started().dataString)
        // The promo item comes from the custom menu installed in setup and must be visible and
        // titled "Rules".
        val promo = map.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.promo_brand)
        assertTrue(promo.isVisible)
        assertEquals("Rules", promo.title.toString())
        click(R.id.promo_brand)
        assertEquals(server.baseUrl() + "/Content/docs/rules.html", started().dataString)

        click(R.id.nav_service_rules)
        assertEquals("Rules and documents", dialogTitle())
        click(R.id.nav_contacts)
        assertEquals("Contacts", dialogTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("tel:+70000000000", started().dataString)
        click(R.id.nav_about)
        assertTrue(map.supportFragmentManager.fragments.any { it is DialogAbout && it.dialog!!.isShowing })
        click(R.id.nav_help)
        // Help opens a bottom sheet tagged "supportMenu" instead of an activity; its email row
        // starts a mailto intent.
        val help = map.supportFragmentManager.findFragmentByTag("supportMenu") as SupportMenuBottomSheetDialog
        help.requireView().findViewById<View>(R.id.supportEmail).performClick()
        assertEquals("mailto:support@example.com", started().dataString)

        // Logout comes last because it finishes the map and starts LoadingActivity.
        click(R.id.nav_logout)
        assertFalse(Injector.getInstance().provideSessionComponent().sessionRepository.isLoggedIn)
        assertEquals(LoadingActivity::class.java.name, started().component!!.className)
        assertTrue(map.isFinishing)
    }

    @Test
    fun theRulesShowTheOperatorsDocumentsOnly() {
        click(R.id.nav_service_rules)
        val dialog = ShadowDialog.getLatestDialog()
        // Six document rows must show; fines and parking rules must stay hidden.
        val shown = listOf(R.id.service_rules, R.id.rates, R.id.refueling_rules, R.id.licence_agreement, R.id.privace_policy, R.id.contract)
        shown.forEach { assertEquals(View.VISIBLE, dialog.findViewById<View>(it).visibility) }
        // the operator gives no fines or parking pages
        listOf(R.id.fines, R.id.parking_rules).forEach { assertEquals(View.GONE, dialog.findViewById<View>(it).visibility) }

        dialog.findViewById<View>(R.id.rates).performClick()
        assertEquals(server.baseUrl() + "/api/rates/html", started().dataString)

        // a page that is no PDF opens in the app's web page screen, with the session
        dialog.findViewById<View>(R.id.service_rules).performClick()
        // The page screen is built from the started intent, and the URL it loads has sessid
        // appended.
        val page = Robolectric.buildActivity(WebPageActivity::class.java, started()).setup().get()
        val sessionId = Injector.getInstance().provideApplicationComponent().userSettingsRepository.sessionId
        assertEquals(server.baseUrl() + "/Content/docs/rules.html?sessid=" + sessionId,
                shadowOf(page.findViewById<WebView>(R.id.webPageView)).lastLoadedUrl)

        // a page that already holds the session keeps it as it is
        ShowUrlService.showUrl(map, server.baseUrl() + "/Content/docs/rules.html?lang=en&sessid=" + sessionId)
        // A URL that already has sessid is passed through unchanged as the "url" extra.
        assertEquals(server.baseUrl() + "/Content/docs/rules.html?lang=en&sessid=" + sessionId, started().getStringExtra("url"))
    }

    @Test
    fun aLinkHandedToAnotherAppCarriesTheSession() {
        val context: android.content.Context = map
        ShowUrlService.showUrl(context, server.baseUrl() + "/api/rates/html")
        val sessionId = Injector.getInstance().provideApplicationComponent().userSettingsRepository.sessionId
        // Opened outside the app, the URL is the intent's data with sessid appended.
        assertEquals(server.baseUrl() + "/api/rates/html?sessid=" + sessionId, started().dataString)
    }

    @Test
    fun theRulesOpenBeforeTheOperatorsLinksAreKnown() {
        val gson = Gson()
        // Three cases: no branding at all, branding with null links, and branding parsed from an
        // empty object.
        listOf(null, gson.fromJson("{\"links\": null}", BrandingInfo::class.java), gson.fromJson("{}", BrandingInfo::class.java)).forEach {
            map.mBrandingInfo = it
            click(R.id.nav_service_rules)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("Rules and documents", dialogTitle())
            listOf(R.id.refueling_rules, R.id.licence_agreement, R.id.privace_policy, R.id.contract).forEach { row ->
                assertEquals(View.GONE, dialog.findViewById<View>(row).visibility)
            }
            dialog.findViewById<View>(R.id.service_rules).performClick()
            // Reads the shadow directly because started() declares a non-null Intent and would
            // throw on null.
            assertNull(shadowOf(map).nextStartedActivity)
            // Dismissed so the next round's getLatestDialog reads the newly opened dialog.
            dialog.dismiss()
        }
    }
}
