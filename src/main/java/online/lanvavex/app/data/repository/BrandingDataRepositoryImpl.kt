/*
 * Keeps the fetched branding in one BehaviorRelay, so cachedBrandingInfo and the observable always
 * share the same state. A request stores a successful result, marks it fetched for analytics and
 * only then posts it to the callback on the main thread. A failure reaches only the callback.
 * Clearing pushes an empty wrapper instead of nothing, so subscribers see the reset as a value.
 */
package online.lanvavex.app.data.repository

import android.os.Handler
import android.os.Looper
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.utils.NullableWrapper

class BrandingDataRepositoryImpl(
    private val backendService: RestApi,
    private val analyticAggregator: AnalyticAggregator
) : BrandingDataRepository {
    /**
     * It starts with an empty wrapper, so a new subscriber gets a value at once, and that value
     * stays empty until a fetch succeeds.
     */
    private val relay = BehaviorRelay.createDefault(NullableWrapper<BrandingInfo>())
    private val mainHandler = Handler(Looper.getMainLooper())

    override val cachedBrandingInfo: BrandingInfo?
        get() = relay.value?.value

    override val observable: Observable<NullableWrapper<BrandingInfo>> = relay

    override fun clearCache() {
        relay.accept(NullableWrapper())
    }

    override fun requestBrandingInfo(callback: BrandingDataRepository.LoadBrandingInfoCallback) {
        backendService.getBrandingInfo(object : RestApi.ResponseCallback<BrandingInfo> {
            override fun onSuccess(responseData: BrandingInfo) {
                // The branding is stored before the post, so cachedBrandingInfo already holds it
                // when onResult runs.
                relay.accept(NullableWrapper(responseData))
                analyticAggregator.setCustomData("is_branding_info_fetched", "true")
                mainHandler.post { callback.onResult(responseData) }
            }

            // The code and message are dropped, and the cache keeps whatever it held before.
            override fun onDataNotAvailable(code: Int, message: String?) {
                mainHandler.post { callback.onDataNotAvailable() }
            }
        })
    }
}
