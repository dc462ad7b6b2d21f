/*
 * Keeps the device push token in sync with the backend. registerToken only stores the token and
 * marks it for refresh. sendTokenIfNeeded later reads the current token from PushIdService, stores
 * it if it changed, and posts it when a refresh is flagged or it differs from the server's id.
 * After one successful send, the first flag blocks further sends until resetFirst is called.
 * unregisterToken asks the backend to drop the token for a session and calls back whatever the
 * outcome.
 */
package online.lanvavex.app.data.push

import android.util.Log
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.UserSettingsRepository

class PushServiceImpl(
        private val backendService: RestApi,
        internal val userSettingsRepository: UserSettingsRepository,
        private val analyticAggregator: AnalyticAggregator,
        private val pushIdService: PushIdService
) : PushService {

    /**
     * Cleared only after a successful send; while true, sendTokenIfNeeded does its work.
     */
    internal var first = true

    override fun resetFirst() {
        first = true
    }

    override fun registerToken(token: String) {
        userSettingsRepository.pushToken = token
        // Forces the next sendTokenIfNeeded to post the token even if the server already holds the
        // same id.
        userSettingsRepository.isNeedRefreshToken = true
        analyticAggregator.setCustomData("push_notification_token", token)
    }

    override fun sendTokenIfNeeded(serverFcmId: String?) {
        if (!first) return
        pushIdService.token
                .subscribeOn(Schedulers.io())
                .map { token ->
                    if (token.isNotEmpty() && token != userSettingsRepository.pushToken) {
                        // A new non-empty token replaces the stored one and forces a send, while
                        // an empty token leaves the stored value as it is.
                        userSettingsRepository.pushToken = token
                        userSettingsRepository.isNeedRefreshToken = true
                    }
                    token
                }
                .flatMapCompletable {
                    Completable.create { emitter ->
                        if (userSettingsRepository.isNeedRefreshToken || it != serverFcmId) {
                            // The stored token is sent, not the emitted one. So when the emitted
                            // token is empty, the last known token is still posted.
                            backendService.registerPushToken(userSettingsRepository.pushToken, object : RestApi.ResponseCallback<Unit> {
                                override fun onSuccess(responseData: Unit) {
                                    Log.d("lanvavex", this@PushServiceImpl.javaClass.simpleName + " Token send successful")
                                    userSettingsRepository.isNeedRefreshToken = false
                                    first = false
                                    emitter.onComplete()
                                }

                                override fun onDataNotAvailable(code: Int, message: String?) {
                                    Log.d("lanvavex", this@PushServiceImpl.javaClass.simpleName + " Token send error")
                                    // Leaving the flag set, with first still true, makes the next
                                    // call retry the send.
                                    userSettingsRepository.isNeedRefreshToken = true
                                    emitter.onError(Throwable(message.toString()))
                                }
                            })
                        } else {
                            emitter.onComplete()
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { Log.d("lanvavex", "Token send error: " + it.message) },
                        onComplete = {})
    }


    override fun unregisterToken(sessionId: String, onAnswer: () -> Unit) {
        pushIdService.token
                .subscribeOn(Schedulers.io())
                .map { token ->
                    if (token.isNotEmpty() && token != userSettingsRepository.pushToken) {
                        // Same bookkeeping as in sendTokenIfNeeded, but the backend call below
                        // uses the emitted token, even if empty, not the stored one.
                        userSettingsRepository.pushToken = token
                        userSettingsRepository.isNeedRefreshToken = true
                    }
                    token
                }
                .flatMapCompletable { token ->
                    Completable.create { emitter ->
                        backendService.unregisterPushToken(token, sessionId, object : RestApi.ResponseCallback<Unit> {
                            override fun onSuccess(responseData: Unit) {
                                Log.d("lanvavex", this@PushServiceImpl.javaClass.simpleName + " Token unregistered successful")
                                emitter.onComplete()
                            }

                            override fun onDataNotAvailable(code: Int, message: String?) {
                                Log.d("lanvavex", this@PushServiceImpl.javaClass.simpleName + " Token unregister error")
                                emitter.onError(Throwable(message.toString()))
                            }
                        })
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { Log.d("lanvavex", "UnregisterToken: " + it.message); onAnswer() },
                        onComplete = onAnswer)
    }
}
