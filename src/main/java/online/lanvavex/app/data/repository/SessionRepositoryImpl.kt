/*
 * Keeps the signed-in user's session in a PaperCache stored under "sessionData" and serves the
 * user, order state, order car and balance warning from it. Sign-in and refresh both call RestApi,
 * store the returned SessionData, re-check the negative-balance flag and report to their callbacks
 * through networkExecutor.postOnUi. Refresh allows one request in flight at a time, guarded by the
 * downloading field. cancelWork() stops results from reaching the stored refresh callback, but
 * they are still written to the cache. Observers follow session changes through the cache's
 * observable, so every write through setSessionData is visible there.
 */
package online.lanvavex.app.data.repository

import android.util.Log
import io.reactivex.Observable
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.NextApp
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.executor.NetworkExecutor
import online.lanvavex.app.data.local.PaperCache
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.repository.SessionRepository.GetPersonalDataCallback
import online.lanvavex.app.data.repository.SessionRepository.RefreshCallback
import online.lanvavex.app.data.repository.SessionRepository.SignInCallback
import online.lanvavex.app.data.repository.SessionRepository.SignUpCallback
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.utils.NullableWrapper

/**
 * Repository class contains user session data and important methods as Login/SignUp/GetUserInfo
 */
class SessionRepositoryImpl(
    private val networkExecutor: NetworkExecutor,
    private val backendService: RestApi,
    private val userSettingsRepository: UserSettingsRepository,
    private val pushService: PushService,
    private val analyticAggregator: AnalyticAggregator
) : SessionRepository {
    /**
     * Held in memory only and never written to the cache, so clean() leaves it in place; being
     * public, it can also be set without going through setSelectedCar.
     */
    var selectedCarValue: CarData? = null
    /**
     * Every session read and write in this class goes through this cache, and getObservable
     * exposes its changes.
     */
    private val cache: PaperCache<SessionData> = PaperCache(KEY_SESSION_DATA, SessionData::class.java)
    override fun getObservable(): Observable<NullableWrapper<SessionData>> = cache.observable
    private var refreshCallback: RefreshCallback? = null
    var retryDelay: Long = 3000
    /**
     * True from the moment a user-info request is sent until either response callback runs on the
     * UI thread.
     */
    private var downloading = false
    /**
     * Set by cancelWork and cleared only by refreshUserData(callback), so while it is true,
     * refresh results update the cache but are not reported.
     */
    private var isCancelled = false

    /**
     * True means the next negative balance seen by needToShowNegativeBalanceWarning is reported
     * once.
     */
    private var isNeedToShowNegativeBalanceWarning = true

    override fun getUserData(): UserData? {
        val data = sessionData
        return data?.user
    }

    override fun setUserData(data: UserData?) {
        // Needs a stored session: with none, the !! throws a NullPointerException instead of
        // creating one.
        cache.value = sessionData!!.copy(user = data)
    }

    /**
     * Null when there is no session, no user or no order.
     */
    override fun getOrderState(): OrderState? = this.sessionData?.user?.order.let { it?.state }

    override fun getSessionData(): SessionData? = cache.value

    override fun setSessionData(sessionData: SessionData?) {
        cache.value = sessionData
    }

    override fun isLoggedIn(): Boolean {
        val sessionData = sessionData
        return sessionData != null && sessionData.loggedIn
    }

    override fun signUp(
        registrationModel: RegistrationView.RegistrationModel,
        signUpCallback: SignUpCallback
    ) {
        // The response is handled by SignUpResponseCallback, which is given this repository along
        // with the caller's callback.
        backendService.signUp(
            registrationModel,
            SignUpResponseCallback(signUpCallback, this)
        )
    }

    override fun signIn(login: String, password: String, signInCallback: SignInCallback) {
        Log.d("lanvavex", SessionRepositoryImpl::class.java.simpleName + " Create sign in request")
        backendService.signIn(
            login,
            password,
            object : RestApi.ResponseCallback<SessionData> {
                override fun onSuccess(responseData: SessionData) {
                    Log.d(
                        "lanvavex",
                        this@SessionRepositoryImpl.javaClass.simpleName + " Get sign in response"
                    )
                    // A reply whose loggedIn flag is false is reported to the caller as error 3
                    // with a fixed message, and nothing is stored.
                    if (responseData.loggedIn) {
                        // Stored before updateNegativeBalanceFlag(), which reads the user's
                        // balance when the flag is false. Reversing the order would test the old
                        // session.
                        this@SessionRepositoryImpl.sessionData = responseData
                        updateNegativeBalanceFlag()
                        Log.i(
                            "lanvavex",
                            this@SessionRepositoryImpl.javaClass.simpleName + " /profile/signin success"
                        )
                        userSettingsRepository.setIsNeedRefreshToken(true)
                        analyticAggregator.setupUserInfo(responseData.user)
                        onSignInSuccess(responseData)
                    } else {
                        Log.i(
                            "lanvavex",
                            this@SessionRepositoryImpl.javaClass.simpleName + " /profile/signin Rejected"
                        )
                        onError(3, "Wrong login or password")
                    }
                }

                override fun onDataNotAvailable(errorId: Int, errorMessage: String?) {
                    Log.i(
                        "lanvavex",
                        this@SessionRepositoryImpl.javaClass.simpleName + " /profile/signin error occurred"
                    )
                    // Backend errors are renumbered for the caller: 0 stays 0, 2 becomes 1, and 1,
                    // 3 or any other value becomes 2.
                    when (errorId) {
                        0 -> onError(0, errorMessage)
                        1 -> onError(
                            2,
                            errorMessage
                        )
                        2 -> {
                            Log.i(
                                "lanvavex",
                                this@SessionRepositoryImpl.javaClass.simpleName + " /profile/signin data not available"
                            )
                            onError(1, errorMessage)
                        }
                        3 -> onError(
                            2,
                            errorMessage
                        )
                        else -> onError(2, errorMessage)
                    }
                }

                private fun onSignInSuccess(data: SessionData) {
                    networkExecutor.postOnUi {
                        signInCallback.onSignInSuccess(data)
                    }
                }

                private fun onError(error: Int, errorMessage: String?) {
                    networkExecutor.postOnUi {
                        signInCallback.onError(
                            error,
                            errorMessage
                        )
                    }
                }
            }
        )
    }

    override fun refreshUserData(refreshCallback: RefreshCallback) {
        // Only the latest callback is kept; every later refresh() reports to it until the work is cancelled.
        this.refreshCallback = refreshCallback
        isCancelled = false
        refresh()
    }

    /**
     * Keeps the previous callback and cancel state, so after cancelWork() this call refreshes the
     * cache without reporting to anyone.
     */
    override fun refreshUserData() = refresh()

    fun refresh() {
        Log.d("lanvavex", SessionRepositoryImpl::class.java.simpleName + " Create user info request")
        // A second call while a request is running gets onDataNotAvailable(true) at once and sends
        // nothing.
        if (downloading) {
            if (!isCancelled) refreshCallback?.onDataNotAvailable(true)
            return
        }
        downloading = true
        // Like sign-in, the answer reaches the caller on the main thread.
        backendService.getSessionData(object : RestApi.ResponseCallback<SessionData> {
            override fun onSuccess(sessionData: SessionData) = networkExecutor.postOnUi {
                Log.d("lanvavex", this@SessionRepositoryImpl.javaClass.simpleName + " Get user info response")
                downloading = false
                // The callback is read after the response arrives, so a cancelWork() issued while
                // the request was running still suppresses the report.
                val refreshCallback = refreshCallback.takeUnless { isCancelled }
                this@SessionRepositoryImpl.sessionData = sessionData
                updateNegativeBalanceFlag()
                // In this branch the callback gets no call at all, and LoadingActivity.activity
                // must be set or the !! throws.
                if (sessionData.isSignUpInProgress == true && Injector.getInstance().provideConfigComponent().configRepository.useNextAppSignupScreen) {
                    NextApp.goToSignUpChatScreen(LoadingActivity.activity!!)
                } else if (sessionData.loggedIn) {
                    Log.i(
                        "lanvavex",
                        this@SessionRepositoryImpl.javaClass.simpleName + " /profile/userinfo success"
                    )
                    // The push token is handed on only when the session carries a user.
                    sessionData.user?.let { pushService.sendTokenIfNeeded(it.fcmId) }
                    refreshCallback?.onSuccess(sessionData)
                } else {
                    Log.i(
                        "lanvavex",
                        this@SessionRepositoryImpl.javaClass.simpleName + " /profile/userinfo need login"
                    )
                    refreshCallback?.onLoggedOut()
                }
            }

            override fun onDataNotAvailable(error: Int, errorMessage: String?) = networkExecutor.postOnUi {
                Log.i(
                    "lanvavex",
                    this@SessionRepositoryImpl.javaClass.simpleName + " /profile/userinfo executeHttpRequest returned null "
                )
                downloading = false
                val refreshCallback = refreshCallback.takeUnless { isCancelled }
                // Errors 0 and 1 report true and all others report false; error 3 also cancels,
                // which blocks reports from later refresh() calls until refreshUserData(callback)
                // is called again.
                when (error) {
                    0 -> refreshCallback?.onDataNotAvailable(true)
                    1 -> refreshCallback?.onDataNotAvailable(true)
                    2 -> {
                        Log.i(
                            "lanvavex",
                            this@SessionRepositoryImpl.javaClass.simpleName + " /profile/userinfo data not available"
                        )
                        refreshCallback?.onDataNotAvailable(false)
                    }
                    3 -> {
                        cancelWork()
                        // This report still arrives, because the callback was captured before
                        // cancelWork ran.
                        refreshCallback?.onDataNotAvailable(false)
                    }
                    else -> refreshCallback?.onDataNotAvailable(false)
                }
            }
        })
    }

    override fun cancelWork() {
        isCancelled = true
    }

    override fun hasOrder(): Boolean {
        // True only when the orders list exists and has at least one entry: a null list gives size
        // null and false, and an empty list gives 0 > 0, which is false.
        return userData?.orders?.size != null && userData?.orders?.size ?: -1 > 0
    }

    override fun getPersonalData(getPersonalDataCallback: GetPersonalDataCallback) {
        backendService.getPersonalData(
            GetPersonalDataResponseCallback(getPersonalDataCallback)
        )
    }

    override fun car(): CarData? {
        return sessionData?.user?.order?.car
    }

    override fun clean() {
        // Clears the cached session through setSessionData; the selected car and the warning flag
        // are left unchanged.
        sessionData = null
    }

    override fun getSelectedCar(): CarData? = selectedCarValue

    override fun setSelectedCar(car: CarData?) {
        selectedCarValue = car
    }

    /**
     * Example: with balance -5 and the flag armed, the first call returns true and disarms; a
     * second call returns false. Here only a balance above 0 re-arms, while
     * updateNegativeBalanceFlag re-arms at 0 as well.
     */
    override fun needToShowNegativeBalanceWarning(): Boolean {
        if (sessionData?.user == null) return false
        val balance: Double = sessionData!!.user!!.customersBalance
        return if (isNeedToShowNegativeBalanceWarning && balance < 0.0) {
            isNeedToShowNegativeBalanceWarning = false
            true
        } else {
            if (balance > 0.0) {
                isNeedToShowNegativeBalanceWarning = true
            }
            false
        }
    }

    override fun setIsNeedToShowNegativeBalanceWarning() {
        // Re-arms without looking at the balance.
        isNeedToShowNegativeBalanceWarning = true
    }

    override fun updateNegativeBalanceFlag() {
        if (!isNeedToShowNegativeBalanceWarning) {
            // Runs only while the flag is cleared; a session without a user leaves it cleared.
            // Balance 0 or more re-arms the warning.
            val balance: Double = sessionData?.user?.customersBalance ?: return
            if (balance >= 0.0) {
                isNeedToShowNegativeBalanceWarning = true
            }
        }
    }

    companion object {
        private const val KEY_SESSION_DATA = "sessionData"
    }
}
