/*
 * Keeps one persisted value in a BehaviorRelay. Reads come from memory, and each set pushes to the
 * relay and then persists through Db.
 */
package online.lanvavex.app.data.local

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import online.lanvavex.app.utils.NullableWrapper

class PaperCache<T>(private val key: String, klass: Class<T>) {
    private val relay = BehaviorRelay.create<NullableWrapper<T>>()
    val observable: Observable<NullableWrapper<T>> = relay
    var value: T?
        get() = relay.value?.value
        set(o) {
            relay.accept(NullableWrapper(o))
            Db.write(key, o)
        }

    init {
        Db.readNullable(key, klass)
                .subscribeBy {
                    // A value set before the stored one finishes loading wins, and the late disk
                    // result is dropped so it cannot overwrite newer data.
                    if (!relay.hasValue()) {
                        relay.accept(it)
                    }
                }
    }
}
