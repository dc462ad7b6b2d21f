/*
 * Handles a unit event by setting the registrationField layout to GONE, so it takes no space, and
 * closing the keyboard through the activity's closeKeyboard helper.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

import online.lanvavex.app.R
import online.lanvavex.app.utils.closeKeyboard

internal class HideRegistrationField(
        private val activity: ChatRegistrationActivity
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.GONE
        activity.closeKeyboard()
    }
}
