/*
 * Lets through only Result.Success items, with any type argument, and drops errors and every other
 * item.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Predicate

import online.lanvavex.app.data.net.BackendServiceKt.Result

internal object SuccessResultFilter : Predicate<Any> {
    override fun test(it: Any) = it is Result.Success<*>
}
