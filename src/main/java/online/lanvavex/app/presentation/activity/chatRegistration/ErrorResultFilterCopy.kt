package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Predicate

import online.lanvavex.app.data.net.BackendServiceKt.Result

private object ErrorResultFilterCopy : Predicate<Any> {
    /**
     * Same check as ErrorResultFilter; pair it with ErrorResultCastCopy so the cast cannot fail.
     */
    override fun test(it: Any) = it is Result.Error<*>
}
