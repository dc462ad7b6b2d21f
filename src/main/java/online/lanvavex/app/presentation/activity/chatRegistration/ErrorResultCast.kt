/*
 * Casts any stream item to Result.Error; any other item throws ClassCastException, so filter with
 * ErrorResultFilter first.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Function

import online.lanvavex.app.data.net.BackendServiceKt.Result

internal object ErrorResultCast : Function<Any, Result.Error<*>> {
    override fun apply(it: Any) = it as Result.Error<*>
}
