package online.lanvavex.app.data.repository

import io.reactivex.Observable
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.utils.NullableWrapper

/**
 * The operator's branding, fetched from the backend and kept for the rest of the run.
 */
interface BrandingDataRepository {
    val cachedBrandingInfo: BrandingInfo?

    /**
     * The current branding, then every change; empty until it has been fetched.
     */
    val observable: Observable<NullableWrapper<BrandingInfo>>

    fun clearCache()

    /**
     * The callback runs on the main thread.
     */
    fun requestBrandingInfo(callback: LoadBrandingInfoCallback)

    interface LoadBrandingInfoCallback {
        fun onResult(brandingInfo: BrandingInfo)

        fun onDataNotAvailable()
    }
}
