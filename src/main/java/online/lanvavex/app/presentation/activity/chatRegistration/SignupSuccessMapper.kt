/*
 * Unwraps the response from a successful backend result; it only accepts Success, so callers must
 * filter out other result types before mapping with it.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.data.net.BackendServiceKt

internal object SignupSuccessMapper : (BackendServiceKt.Result.Success<ChatRegistrationResponse>) -> ChatRegistrationResponse {
    override fun invoke(result: BackendServiceKt.Result.Success<ChatRegistrationResponse>): ChatRegistrationResponse {
        return result.response
    }
}
