/*
 * A compound button that inflates a layout with title and subtitle text views and reads its title,
 * subtitle, colors and corner radius from XML attributes on creation. It draws its background as a
 * solid rounded rectangle in code. The public setters later change either line, from a string or
 * from a string resource id.
 */
package online.lanvavex.app.widgets.CarCard

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import online.lanvavex.app.R

class TwoLineButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.two_lines_button, this)
        // Attributes that are missing fall back to defaults. Title and subtitle become empty.
        // Colors become 0, which is fully transparent. The radius becomes 0, which gives square
        // corners.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TwoLineButton,
            0,
            0
        ).apply {
            try {
                setTitle(getString(R.styleable.TwoLineButton_title) ?: "")
                setSubtitle(getString(R.styleable.TwoLineButton_subtitle) ?: "")
                setBackgroundCustom(
                    getColor(R.styleable.TwoLineButton_lineButtonColor, 0),
                    getDimensionPixelSize(R.styleable.TwoLineButton_lineButtonCornerRadius, 0)
                )
                val textColor = getColor(R.styleable.TwoLineButton_lineButtonTextColor, 0)
                findViewById<TextView>(R.id.buttonTitleTextView).apply {
                    setTextColor(textColor)
                }
                findViewById<TextView>(R.id.buttonSubtitleTextView).apply {
                    setTextColor(textColor)
                }
            } finally {
                // The typed array is recycled in finally, so it is returned even if applying an
                // attribute throws.
                recycle()
            }
        }
    }

    private fun setBackgroundCustom(color: Int, radius: Int) {
        // RoundRectShape expects eight values, an x and a y radius for each of the four corners.
        // Filling all of them with the same radius rounds every corner equally.
        val outerRadius = FloatArray(8)
        for(i in outerRadius.indices) {
            outerRadius[i] = radius.toFloat()
        }

        // Null inset and inner radii give a filled shape with no inner cut-out.
        val shape = RoundRectShape(outerRadius, null, null)
        val shapeDrawable = ShapeDrawable(shape)
        shapeDrawable.paint.color = color

        background = shapeDrawable
    }

    fun setTitle(title : String) {
        findViewById<TextView>(R.id.buttonTitleTextView).apply {
            text = title
        }
    }

    /**
     * This overload treats the Int as a string resource id and resolves it through the context.
     */
    fun setTitle(title : Int) {
        findViewById<TextView>(R.id.buttonTitleTextView).apply {
            text = context.getString(title)
        }
    }

    fun setSubtitle(subtitle : String) {
        findViewById<TextView>(R.id.buttonSubtitleTextView).apply {
            text = subtitle
        }
    }

    /**
     * Like the title overload, the Int is a string resource id.
     */
    fun setSubtitle(subtitle : Int) {
        findViewById<TextView>(R.id.buttonSubtitleTextView).apply {
            text = context.getString(subtitle)
        }
    }
}
