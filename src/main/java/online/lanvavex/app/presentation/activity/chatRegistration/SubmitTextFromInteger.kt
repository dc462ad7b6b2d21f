/*
 * Ignores the Int it receives and builds an answer for the step from the EditText's text, read at
 * call time, through activity.newAnswerBody, which returns the body paired with an image list.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.widget.EditText

import online.lanvavex.app.DataModels.chat.AnswerBody
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse.Step
import online.lanvavex.app.data.net.BackendServiceKt.ImageData

internal class SubmitTextFromInteger(
        private val activity: ChatRegistrationActivity,
        private val step: Step,
        private val text: EditText
) : (Int) -> Pair<AnswerBody, List<ImageData>> {
    override fun invoke(integer: Int) = activity.newAnswerBody(step.id, text.text.toString())
}
