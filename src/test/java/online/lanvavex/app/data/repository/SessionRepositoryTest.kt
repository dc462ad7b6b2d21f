/*
 * Checks how the session repository handles sessions against a backend server. A refreshed session
 * is kept and survives rebuilding the config component. A kept session that the server has ended
 * leads to onLoggedOut. A wrong password reaches onError with the backend's code and message. In
 * the first test, sign-in goes straight through the backend service, so the repository gets the
 * user only from refreshUserData.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.answerOf
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInServer

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryTest {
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
     * The repository is fetched anew on each use, so each call sees whatever the injector provides
     * at that moment.
     */
    private fun sessionRepository() = Injector.getInstance().provideSessionComponent().sessionRepository

    @Test
    fun aRefreshedSessionIsKeptForTheNextRun() {
        val restApi = Injector.getInstance().provideConfigComponent().backendService
        answerOf<SmsToken> { restApi.requestSmsToken("79990000001", null, it) }
        // The SMS code is only available after the token request on the line above.
        answerOf<SessionData> { restApi.smsSignIn("79990000001", server.lastSmsCode("79990000001"), it) }

        var refreshed: SessionData? = null
        sessionRepository().refreshUserData(object : SessionRepository.RefreshCallback {
            override fun onSuccess(sessionData: SessionData) {
                refreshed = sessionData
            }

            override fun onLoggedOut() {}

            override fun onDataNotAvailable(retry: Boolean) {}
        })
        waitOnMainThreadFor { refreshed != null }
        assertEquals("u-1", sessionRepository().userData!!.id)

        // Rebuilding the config component plays the part of the next run; the user must still be
        // found afterwards, so the session has to be kept outside that component.
        Injector.getInstance().destroyConfigComponent()
        assertTrue(sessionRepository().isLoggedIn)
        assertEquals("u-1", sessionRepository().getUserData()!!.id)
    }

    @Test
    fun aSessionEndedAfterTheDebtWarningIsReportedAsLoggedOut() {
        // the session a previous run kept: a user who owes, shown the debt warning; the server has ended it
        sessionRepository().sessionData = BackendServiceKt.gson.fromJson(
            """{"isLoggedIn":true,"user":{"id":"u-1","customersBalance":-150.0}}""", SessionData::class.java)
        // The session is written straight into the repository as one kept from an earlier run,
        // which the server never issued. Its balance of -150.0 makes the debt warning due, which
        // confirms the repository read it.
        assertTrue(sessionRepository().needToShowNegativeBalanceWarning())

        var loggedOut = false
        sessionRepository().refreshUserData(object : SessionRepository.RefreshCallback {
            override fun onSuccess(sessionData: SessionData) {}

            override fun onLoggedOut() {
                loggedOut = true
            }

            override fun onDataNotAvailable(retry: Boolean) {}
        })
        waitOnMainThreadFor { loggedOut }
    }

    @Test
    fun aWrongPasswordIsReportedAsRejected() {
        var error: Pair<Int, String?>? = null
        sessionRepository().signIn("anna@example.org", "wrong", object : SessionRepository.SignInCallback {
            override fun onSignInSuccess(sessionData: SessionData) {}

            override fun onError(errorCode: Int, errorMessage: String?) {
                error = errorCode to errorMessage
            }
        })
        waitOnMainThreadFor { error != null }
        // The backend's code and message reach the callback unchanged.
        assertEquals(3 to "Wrong login or password", error)
    }
}
