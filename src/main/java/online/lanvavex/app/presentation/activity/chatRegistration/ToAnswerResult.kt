/*
 * Maps a network Result to the activity's AnswerResult. A success keeps its response, while every
 * error becomes the single Error value and its details are lost.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.AnswerResult

internal object ToAnswerResult : (Result<AnswerResponse>) -> AnswerResult {
    override fun invoke(it: Result<AnswerResponse>) = when (it) {
        is Result.Success -> AnswerResult.Success(it.response)
        is Result.Error -> AnswerResult.Error
    }
}
