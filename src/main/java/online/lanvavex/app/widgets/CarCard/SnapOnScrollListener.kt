/*
 * Reports each new resting position of a snapping RecyclerView: on every idle scroll state it asks
 * the SnapHelper for the snapped view, turns it into an adapter position, and calls the listener
 * only when that differs from the last one seen.
 */
package online.lanvavex.app.widgets.CarCard

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells the listener which position the pager snapped to, once the scroll comes to rest on a new
 * one.
 */
class SnapOnScrollListener(private val snapHelper: SnapHelper) : RecyclerView.OnScrollListener() {
    var onSnapPositionChangeListener: OnSnapPositionChangeListener? = null
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        val position = snapHelper.findSnapView(layoutManager)?.let(layoutManager::getPosition) ?: return
        if (position != snapPosition) {
            // The position is stored even when no listener is set, so a listener attached later
            // hears only of later changes.
            snapPosition = position
            onSnapPositionChangeListener?.onSnapPositionChange(position)
        }
    }
}

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
