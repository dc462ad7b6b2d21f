package online.lanvavex.app.presentation.activity.chatRegistration

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The frame drawn over the camera preview that shows where the document goes.
 */
class OverlayView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setResource(resId: Int) {
        setImageResource(resId)
    }
}
