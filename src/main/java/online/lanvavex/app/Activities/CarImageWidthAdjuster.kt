/*
 * Narrows the car image in the bottom sheet so it stops short of the registration-number panel,
 * working from measured view widths. It must run after layout, since Android reports a width of
 * zero before that.
 */
package online.lanvavex.app.Activities

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import online.lanvavex.app.R

/**
 * CarImageWidthAdjuster is the layout step of setUpImageCar.
 * Narrows the car image when it would overlap the registration number panel.
 */
class CarImageWidthAdjuster(private val activity: MapActivity) : () -> Unit {
    override fun invoke() {
        val imageWidth = activity.findViewById<ImageView>(R.id.carImage).width
        val panelWidth = activity._BottomSheet.width
        val regNumberLeft = panelWidth - activity.findViewById<LinearLayout>(R.id.reg_number_constraint).width
        val margin = (activity.findViewById<LinearLayout>(R.id.reg_number_constraint)
                .layoutParams as ConstraintLayout.LayoutParams).rightMargin
        val freeSpace = regNumberLeft - margin
        // The right edge of a horizontally centred image sits at (panel + image) / 2. For example,
        // panel 1000, image 400, reg panel 300 and margin 20 give 700 - 680, an overlap of 20.
        val overlap = ((panelWidth + imageWidth) / 2) - freeSpace
        if (overlap > 0) {
            activity.findViewById<ImageView>(R.id.carImage).let {
                // Assigning layoutParams back, rather than only changing them, makes the view lay
                // itself out again.
                it.layoutParams = it.layoutParams
                        .apply {
                            // Cutting twice the overlap moves a centred image's right edge in by
                            // the overlap, so 400 becomes 360.
                            width = imageWidth - 2 * overlap
                        }
            }
        }
    }
}
