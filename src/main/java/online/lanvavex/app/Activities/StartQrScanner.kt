package online.lanvavex.app.Activities

import io.reactivex.ObservableSource
import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

/** StartQrScanner starts the QR scanner for a result in onCreate. */
class StartQrScanner(private val activity: MapActivity) : (Boolean) -> ObservableSource<out Result<MapActivity>> {
    /**
     * The Boolean is ignored. Every call starts QrActivity again, and its outcome comes back as a
     * Result.
     */
    override fun invoke(it: Boolean): ObservableSource<out Result<MapActivity>> =
        RxActivityResult.on(activity).startIntent(QrActivity.newIntent())
}
