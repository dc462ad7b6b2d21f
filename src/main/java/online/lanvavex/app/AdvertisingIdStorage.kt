package online.lanvavex.app

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * The device's advertising id, read once per run off the main thread; empty until then, and when
 * the device has none.
 */
object AdvertisingIdStorage {
    @Volatile
    private var advertisingId = ""

    fun retrieveAdvertisingId(context: Context) {
        Single.fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: "" }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { advertisingId = it },
                onError = { Log.e("lanvavex", "No advertising id: $it") })
    }

    fun getAdvertisingId(): String = advertisingId
}
