/*
 * Forwards analytics events to a configurable backend URL, but only on a device whose advertising
 * id matches the configured test id. The config repository and REST client come lazily from the
 * Injector, so nothing is looked up until the first event. Each event then builds a request, sends
 * it on an io thread and logs the outcome on the main thread.
 */
package online.lanvavex.app

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import online.lanvavex.app.DataModels.AdvertisingRequest
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector

class AdvertisingAnalytics : AnalyticsDelegate {
    private val compositeDisposable = CompositeDisposable()
    private val configRepository by lazy { createConfigRepository() }
    private val restApi by lazy { createRestApi() }

    override fun event(event: Analytics.AnalyticsEvent, param: String?, sum: Int) {
        val url = configRepository.testAnalyticsUrl
        val aaId = configRepository.testAnalyticsAaId
        // All three checks must pass: an empty URL, an empty id, or a device whose advertising id
        // differs from the configured one drops the event silently without any request.
        if ((url.isNotEmpty()) && (aaId.isNotEmpty()) && (aaId == AdvertisingIdStorage.getAdvertisingId())) {
            val advertisingRequest = AdvertisingRequest(event.name, aaId, sum, param)

            val single = restApi.sendAdvertising(url, advertisingRequest)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // The subscription is kept in the composite while the request runs; a Result.Error
            // reply and a thrown error are both only logged.
            compositeDisposable.add(single.subscribe(
                    { result ->
                        when (result) {
                            is Result.Success -> Log.d("AdLog", "Success")
                            is Result.Error -> Log.d("AdLog", "Error: " + result.message)
                        }
                    },
                    { error ->
                        Log.d("AdLog", error.message.toString())
                    }
            ))
        }
    }

    private fun createConfigRepository(): ConfigRepository = Injector.getInstance().provideConfigComponent().configRepository

    private fun createRestApi(): RestApi = Injector.getInstance().provideConfigComponent().backendService
}
