// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2:rxpermissions), which no registry serves.
// It hands on to Android's runtime-permission API through the activity's ActivityResultRegistry: permissions
// already granted answer at once, the others are asked of the user, and each answer is emitted.
package com.tbruyelle.rxpermissions2

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: ComponentActivity) {

    /** Emits true when every permission is granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).all { it.granted }.toObservable()

    /** Emits one Permission per name, in the order given, then completes. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register("rx_permissions#${keys.incrementAndGet()}", RequestMultiplePermissions()) { answers ->
            launcher.unregister()
            permissions.forEach { name ->
                val granted = answers[name] == true
                emitter.onNext(Permission(name, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)))
            }
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val keys = AtomicInteger()
    }
}
