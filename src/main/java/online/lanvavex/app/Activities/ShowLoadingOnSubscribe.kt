package online.lanvavex.app.Activities

import io.reactivex.disposables.Disposable

/** ShowLoadingOnSubscribe shows loading when the rent by QR code request is subscribed. */
class ShowLoadingOnSubscribe(private val activity: MapActivity) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        // The Disposable is ignored. Subscribing only turns the loading state on.
        activity.showLoading(true)
    }
}
