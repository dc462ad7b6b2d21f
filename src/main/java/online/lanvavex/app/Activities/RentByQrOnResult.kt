package online.lanvavex.app.Activities

import io.reactivex.SingleSource
import online.lanvavex.app.DataModels.RentByQrResponse
import online.lanvavex.app.data.net.BackendServiceKt
import rx_activity_result2.Result

/** RentByQrOnResult rents by the scanned QR code in onCreate, showing loading meanwhile. */
class RentByQrOnResult(private val activity: MapActivity) : (Result<MapActivity>) -> SingleSource<out BackendServiceKt.Result<RentByQrResponse>> {
    override fun invoke(it: Result<MapActivity>): SingleSource<out BackendServiceKt.Result<RentByQrResponse>> {
        // The scanned code is read from the KEY_CODE extra. It is null if the extra is absent.
        val single = activity.mapPresenter.rentByQrCode(it.data().getStringExtra(QrActivity.KEY_CODE))
        // Loading is shown on subscribe. doFinally hides it again after success, error or
        // disposal.
        return single.doOnSubscribe(ShowLoadingOnSubscribe(activity))
            .doFinally { activity.showLoading(false) }
    }
}
