/*
 * Clips the frame's own drawing to a rounded rectangle whose corner radius comes from the
 * dialog_corners dimension.
 */
package online.lanvavex.app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import online.lanvavex.app.R

class RoundedFrameLayout
@JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val corners = resources.getDimension(R.dimen.dialog_corners)
        // Rebuilt on every draw from the current clip bounds, so the rounding follows size
        // changes. The clip is applied before super.onDraw so the frame's drawing is cut at the
        // corners.
        val path = Path()
        path.addRoundRect(RectF(canvas.clipBounds), corners, corners, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
