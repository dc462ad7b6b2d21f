/*
 * Wraps a lazily created Noodle store in Rx calls. Writes run fire-and-forget, and reads come back
 * wrapped in NullableWrapper. Errors other than NullPointerException are logged together with
 * their key.
 */
package online.lanvavex.app.data.local

import com.noodle.Noodle
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper

object Db {
    private val noodle: Noodle by lazy { noodleInitializer() }

    private class WriteException(key: String, throwable: Throwable) : Exception("key $key", throwable)
    class ReadException(key: String, throwable: Throwable) : Exception("key $key", throwable)

    fun <T> write(key: String, o: T): Disposable {
        /**
         * Mapping to Unit lets onErrorReturn supply a Unit value, so a failed write completes
         * quietly instead of erroring. The caller only gets the Disposable.
         */
        return noodle.put(key, o).toRxObservable()
                .map {}
                .onErrorReturn { if (it !is NullPointerException) KotlinUtils.logException(WriteException(key, it)) }
                .subscribe()
    }

    fun <T> readNullable(key: String, klass: Class<T>): Observable<NullableWrapper<T>> {
        // Any failure becomes an empty wrapper, so a missing or unreadable key reads as null
        // rather than as an error.
        return noodle.get(key, klass).toRxObservable()
                .map { NullableWrapper<T>(it) }
                .onErrorReturn { if (it !is NullPointerException) KotlinUtils.logException(ReadException(key, it)); NullableWrapper(null) }
    }
}
