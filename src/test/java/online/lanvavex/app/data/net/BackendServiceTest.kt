/*
 * Exercises the backend service built by the config component against a server started before each
 * test. It covers SMS sign-in, where the later session request must carry the cookie from sign-in;
 * a refusal that surfaces the backend's own code and message; an HTML page in place of JSON, which
 * each listed call reports as error code 2; and no active network, which gives code 3 with no
 * message.
 */
package online.lanvavex.app.data.net

import android.content.Context
import android.net.ConnectivityManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.answerOf
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInServer

@RunWith(RobolectricTestRunner::class)
class BackendServiceTest {
    private lateinit var server: StandInServer
    private val phone = "79990000001"

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * This is a getter rather than a stored value, so after destroyConfigComponent the next read
     * returns a service built for the new base URL.
     */
    private val restApi get() = Injector.getInstance().provideConfigComponent().backendService

    @Test
    fun smsCodeSignsInAndTheSessionCookieCarriesOn() {
        val token = answerOf<SmsToken> { restApi.requestSmsToken(phone, null, it) } as SmsToken
        assertTrue(token.validForSeconds > 0)

        // lastSmsCode reads the code the server issued to this phone, so requestSmsToken has to
        // run first.
        val signedIn = answerOf<SessionData> { restApi.smsSignIn(phone, server.lastSmsCode(phone), it) } as SessionData
        assertEquals(SessionData.LoginCode.LoggedIn, signedIn.loginResult)

        // No credentials are passed here; the session comes back logged in only if the cookie from
        // smsSignIn is sent with the request.
        val session = answerOf<SessionData> { restApi.getSessionData(it) } as SessionData
        assertTrue(session.loggedIn)
        assertEquals("anna@example.org", session.user!!.email)
    }

    @Test
    fun aRefusalCarriesTheBackendsMessage() {
        val refusal = answerOf<SmsToken> { restApi.requestSmsToken("12", null, it) }
        assertEquals(2 to "Wrong phone number", refusal)
    }

    @Test
    fun aPageThatIsNotJsonIsReportedAsUnreadable() {
        // a Wi-Fi sign-in page answers in place of the backend
        val portal = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val page = "<html><body>Sign in to the Wi-Fi</body></html>".toByteArray()
                exchange.sendResponseHeaders(200, page.size.toLong())
                exchange.responseBody.use { it.write(page) }
            }
            start()
        }
        try {
            // Pointing the tech address at the portal and rebuilding the config component sends
            // every later call to the portal.
            Injector.getInstance().provideApplicationComponent().userSettingsRepository.setTechBaseUrl("http://127.0.0.1:${portal.address.port}")
            Injector.getInstance().destroyConfigComponent()
            listOf(restApi.switchTariff("org-1"), restApi.buyTicket("car-1", null, null), restApi.getRatesByCar("car-1"),
                restApi.rentByQrCode("QR-A101AA", null), restApi.getBankCards()).forEach {
                // Each call returns a single-value stream; blockingGet waits for it, and the
                // timeout caps the wait at 60 seconds.
                val answer = it.timeout(60, TimeUnit.SECONDS).blockingGet()
                assertEquals(2, (answer as BackendServiceKt.Result.Error<*>).errorCode)
            }
        } finally {
            portal.stop(0)
        }
    }

    @Test
    fun offlineCallsFailAtOnceWithCodeThree() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call has to fail before any server could answer.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        assertEquals(3 to null, answerOf<SessionData> { restApi.getSessionData(it) })
    }
}
