/*
 * On a unit event, parses the chat item's link as a Uri and starts an ACTION_VIEW intent for it
 * from the activity. startActivity throws if no app can handle it.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.content.Intent
import android.net.Uri

import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.ChatItem

internal class OpenLinkAction(
        private val activity: ChatRegistrationActivity,
        private val link: ChatItem.Link
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.link)))
    }

}
