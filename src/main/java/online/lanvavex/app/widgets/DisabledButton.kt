/*
 * A button that drops to 70% opacity while disabled and goes back to full opacity when enabled
 * again.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

class DisabledButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatButton(context, attrs, defStyleAttr) {

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.7f
    }
}
