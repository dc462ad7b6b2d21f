// Stand-in for the Noodle object store's operation result (com.noodle), which no registry serves.
package com.noodle

import io.reactivex.Observable

class Result<T>(private val operation: () -> T?) {
    fun toRxObservable(): Observable<T> = Observable.fromCallable<T> { operation() }
}
