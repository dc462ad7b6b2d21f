/*
 * Passes only items that are Result.Error, with any type argument, so a stream keeps just its
 * failed results.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Predicate

import online.lanvavex.app.data.net.BackendServiceKt.Result

internal object ErrorResultFilter : Predicate<Any> {
    override fun test(it: Any) = it is Result.Error<*>
}
