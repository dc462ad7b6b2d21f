package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Function

import online.lanvavex.app.data.net.BackendServiceKt.Result

private object ErrorResultCastCopy : Function<Any, Result.Error<*>> {
    /**
     * Must follow ErrorResultFilterCopy, or non-Error items throw ClassCastException.
     */
    override fun apply(it: Any) = it as Result.Error<*>
}
