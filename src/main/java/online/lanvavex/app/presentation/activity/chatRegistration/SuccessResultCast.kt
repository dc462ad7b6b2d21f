/*
 * Casts a stream item to Result.Success of AnswerResponse. The type argument is not checked at
 * runtime, so only the Success class is verified, and any other item throws.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Function

import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.data.net.BackendServiceKt.Result

private object SuccessResultCast : Function<Any, Result.Success<AnswerResponse>> {
    override fun apply(it: Any) = it as Result.Success<AnswerResponse>
}
