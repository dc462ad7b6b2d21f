/*
 * Robolectric tests of the inspection step that precedes a rent, each against its own test server
 * stopped in finally. The first files a damage report for car-2 through the REST client before
 * booking it, then expects the existing-damage pager to show it with its image loaded. The second
 * uses a user asked for a selfie and checks that the flag is cleared on the server once the selfie
 * is sent.
 */
package online.lanvavex.app.Activities

import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.ExistingDamage.DamageFragment
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InspectionTest {
    private val restApi
        get() = Injector.getInstance().provideApplicationComponent().restApi

    @Test
    fun theInspectionShowsTheDamageAlreadyReportedOnTheCar() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")
            // The earlier report goes through the app's own client and must succeed, so the
            // inspection has a report to show.
            val earlier = restApi.sendCarReport("car-2", CarCondition(comment = "Scratch on the door"), listOf(photo("door"))).blockingGet()
            assertEquals(BackendServiceKt.Result.Success::class, earlier::class)
            book("car-2")

            openForInspection(map)

            val existing = existingDamage(map)
            assertEquals("Inspect", server.orderState("79990000001"))
            // Two pager pages are expected with this one earlier report. The wait then needs
            // exactly one DamageFragment whose image view has a drawable.
            assertEquals(2, existing.requireView().findViewById<ViewPager>(R.id.existingDamagePager).adapter!!.count)
            waitFor {
                existing.childFragmentManager.fragments.filterIsInstance<DamageFragment>().singleOrNull()
                    ?.view?.findViewById<ImageView>(R.id.damageImage)?.drawable != null
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aUserAskedForASelfieSendsItBeforeTheCarOpens() {
        val server = startStandInBackend()
        try {
            val map = openMap("eva@example.org", "secret4")
            book("car-3")
            map.mapPresenter.selectedCar = map.mapPresenter.sessionRepository.car()

            openForInspection(map)
            // The camera hands back the selfie before the existing-damage screen is expected.
            // Afterwards the server's session no longer has askForSelfie set.
            cameraHandsBack(map, photo("selfie"))

            existingDamage(map)
            assertEquals("Inspect", server.orderState("79990000004"))
            assertFalse((answerOf<SessionData> { restApi.getSessionData(it) } as SessionData).user!!.askForSelfie)
        } finally {
            server.stop()
        }
    }
}
