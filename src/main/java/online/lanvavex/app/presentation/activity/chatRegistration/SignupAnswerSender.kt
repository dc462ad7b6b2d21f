/*
 * Sends one signup answer body with its images to the backend and returns the pending result. When
 * the activity's opt is "submit", it first logs the submit analytics event and resets opt, so the
 * event is logged once per submit.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.SingleSource

import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.chat.AnswerBody
import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.data.net.BackendServiceKt

internal class SignupAnswerSender(
    private val activity: ChatRegistrationActivity
) : (Pair<AnswerBody, List<BackendServiceKt.ImageData>>) -> SingleSource<out BackendServiceKt.Result<AnswerResponse>> {
    override fun invoke(pair: Pair<AnswerBody, List<BackendServiceKt.ImageData>>): SingleSource<out BackendServiceKt.Result<AnswerResponse>> {
        if (activity.opt == "submit") {
            Analytics.event(Analytics.AnalyticsEvent.signup_submit_sent, "", 0)
            activity.opt = ""
        }
        return activity.backendService.postSignupAnswer(pair.first, pair.second)
    }
}
