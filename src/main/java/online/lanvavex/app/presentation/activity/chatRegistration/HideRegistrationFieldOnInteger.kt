/*
 * Hides the registration field the same way as HideRegistrationField but takes an Int, which it
 * ignores, so it fits sources that emit integers; the keyboard is also closed.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

import online.lanvavex.app.R
import online.lanvavex.app.utils.closeKeyboard

internal class HideRegistrationFieldOnInteger(
        private val activity: ChatRegistrationActivity
) : (Int) -> Unit {
    override fun invoke(integer: Int) {
        activity.findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.GONE
        activity.closeKeyboard()
    }
}
