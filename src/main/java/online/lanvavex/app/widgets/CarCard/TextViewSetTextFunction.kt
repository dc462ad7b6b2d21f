/*
 * Wraps a TextView as a function that sets its text.
 */
package online.lanvavex.app.widgets.CarCard

import android.widget.TextView

class TextViewSetTextFunction(private val receiver: TextView) : (CharSequence) -> Unit {

    override fun invoke(text: CharSequence) {
        receiver.text = text
    }

}
