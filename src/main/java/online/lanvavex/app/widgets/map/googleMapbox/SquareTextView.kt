package online.lanvavex.app.widgets.map.googleMapbox

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.google.maps.android.R
import com.google.maps.android.ui.SquareTextView

/**
 * The content of a cluster icon: IconGenerator writes the cluster's text into the view with id amu_text.
 */
fun makeSquareTextView(context: Context): View = SquareTextView(context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    id = R.id.amu_text
    val padding = (12 * context.resources.displayMetrics.density).toInt()
    setPadding(padding, padding, padding, padding)
}
