/*
 * Builds the promo screen for a user signed in with the operator's branding loaded. It checks that
 * the screen shows the user's promo code from the session together with the bonus amounts in its
 * explanation. Tapping share starts a chooser, and the test reads the inner Intent from its
 * EXTRA_INTENT. That Intent's text must carry the code and the address from Constants.getPromoUrl.
 */
package online.lanvavex.app.presentation.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import online.lanvavex.app.Constants
import online.lanvavex.app.R
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.signInWithBranding
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoTest {
    @Test
    fun thePromoScreenShowsTheUsersCodeWithTheOperatorsBonusesAndSharesIt() {
        val server = startStandInBackend()
        try {
            // Signing in fills the session's user data, whose promoCode the screen shows and the
            // assertions below read.
            signInWithBranding("anna@example.org", "secret1")
            markLoadingScreenRun()

            val promo = Robolectric.buildActivity(PromoActivity::class.java).setup().get()

            val promoCode = Injector.getInstance().provideSessionComponent().sessionRepository.userData!!.promoCode
            assertEquals(listOf(promoCode, "Give friends your promo code: you get 200 ₽ for each friend who rides, and they get 300 ₽ when they sign up."),
                    listOf(R.id.textPromoCodeValue, R.id.textPromoCode).map { promo.findViewById<TextView>(it).text.toString() })
            promo.findViewById<View>(R.id.sharePromoCodeButton).performClick()
            val shared = shadowOf(promo).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("Ride with me! Sign up with my promo code $promoCode at ${Constants.getPromoUrl(promo.resources)} and get 300 bonuses.",
                    shared.getStringExtra(Intent.EXTRA_TEXT))
        } finally {
            server.stop()
        }
    }
}
