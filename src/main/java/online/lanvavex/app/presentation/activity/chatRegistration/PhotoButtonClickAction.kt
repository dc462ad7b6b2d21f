/*
 * Forwards each unit event to ChatItem.PhotoButton.clicks through accept, a single shared target
 * for photo button clicks.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.ChatItem

internal object PhotoButtonClickAction : (Unit) -> Unit {
    override fun invoke(unit: Unit) = ChatItem.PhotoButton.clicks.accept(unit)
}
