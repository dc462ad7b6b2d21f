/*
 * Checks the car markers `MarkerGenerator` builds for cars fetched from a StandInServer. For a
 * normal user, each of the five cars gets the server's model picture. An unknown model gets a
 * wider placeholder. A technician's marker takes its signature from the car's fuel range and its
 * selected state, and its width differs from both.
 */
package online.lanvavex.app

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.StandInServer

/**
 * Car markers: users see the model's picture from the server, technicians a state circle.
 */
@RunWith(RobolectricTestRunner::class)
class MarkerGeneratorTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * A getter, so each use reads the app of the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun cars(): List<CarData> {
        val restApi = Injector.getInstance().provideConfigComponent().backendService
        @Suppress("UNCHECKED_CAST")
        return answerOf<List<CarData>> { restApi.getCars(it) } as List<CarData>
    }

    @Test
    fun everyServerCarGetsItsModelsMarkerFromTheServer() {
        val cars = cars()
        assertEquals(5, cars.size)
        cars.forEach { car ->
            val marker = MarkerGenerator.getMarkerBitmap(context, car, 1f, false, null)
            // the server's small marker pictures are 40 px wide
            assertEquals(car.id, 40, marker.width)
        }
        // a model the server has no marker for gets the placeholder
        val unknown = MarkerGenerator.getMarkerBitmap(context, cars[0].copy(modelImageId = "unknown"), 1f, false, null)
        // Without a server picture, the marker falls back to a 240-pixel placeholder.
        assertEquals(240, unknown.width)
    }

    @Test
    fun aTechnicianSeesStateCircles() {
        val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
        var signedIn: SessionData? = null
        // This signs in as a second account to get a technician session; `onError` does nothing,
        // so a failed sign-in shows up as the wait below timing out.
        sessionRepository.signIn("boris@example.org", "secret2", object : SessionRepository.SignInCallback {
            override fun onSignInSuccess(sessionData: SessionData) {
                signedIn = sessionData
            }

            override fun onError(errorCode: Int, errorMessage: String?) {}
        })
        waitOnMainThreadFor { signedIn != null }
        val car = cars().first { it.id == "car-2" }

        // car-2's signature ends in its fuel band and selected state, because the third argument
        // is true.
        assertTrue(MarkerGenerator.getSignature(car, true, null, null).endsWith("_technician_fuel_25-50_selected"))
        // A technician's state circle is 50 pixels wide, not 40 like a model picture.
        assertEquals(50, MarkerGenerator.getMarkerBitmap(context, car, 1f, true, null).width)
    }
}
