/*
 * Shows a bottom sheet with a snapping vertical list of minute values in ten-minute steps, running
 * from the maximum radar time in the cached branding info down to 10. The list opens scrolled so
 * that the activity's current minutesRelay value sits two rows below the first visible row, and
 * two blank rows pad each end so the first and last values can reach that spot. Apply reads the
 * row two below the first visible one and pushes its minutes into the relay before dismissing,
 * while Back only dismisses. Click subscriptions live in a CompositeDisposable that is cleared in
 * onDestroyView, and onResume swaps in a behavior that ignores drags and flings so the sheet
 * cannot be moved.
 */
package online.lanvavex.app.radar

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable

import online.lanvavex.app.R
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.loggedClicks

class RadarTimeBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private val brandingDataRepository: BrandingDataRepository by lazy { Injector.getInstance().provideConfigComponent().brandingDataRepository }
    private val viewCreatedDisposable = CompositeDisposable()
    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * RadarActivity.
     */
    private val radarActivity get() = requireActivity() as RadarActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_radar_time_bottom_sheet_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(requireContext())
        val adapter = MinuteAdapter()

        requireView().findViewById<RecyclerView>(R.id.radarTimeSelection).also {
            it.layoutManager = layoutManager
            it.adapter = adapter
        }

        // Example: with a two-hour maximum the items are blank, blank, 120, 110 … 10, blank,
        // blank, so 30 is at index 11 and the list scrolls to 9, which leaves 30 two rows below
        // the top.
        val initPosition = adapter.items.indexOfFirst {
            it is MinuteItem && it.minutes == radarActivity.minutesRelay.value
        } - 2

        requireView().findViewById<RecyclerView>(R.id.radarTimeSelection).scrollToPosition(initPosition)

        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.radarTimeSelection))

        requireView().findViewById<RecyclerView>(R.id.radarTimeSelection).onFlingListener =
            snapHelper

        requireView().findViewById<MaterialButton>(R.id.radarTimeApply).loggedClicks()
            .subscribe {
                // The +2 mirrors the -2 used for the initial scroll, so the row read here is the
                // same middle row the user sees as selected.
                val position = layoutManager.findFirstVisibleItemPosition() + 2
                val item = adapter.items[position] as MinuteItem
                radarActivity.minutesRelay.accept(item.minutes)
                dismiss()
            }
            .addTo(viewCreatedDisposable)

        requireView().findViewById<MaterialButton>(R.id.radarTimeBack).loggedClicks()
            .subscribe {
                dismiss()
            }
            .addTo(viewCreatedDisposable)

    }

    override fun onStart() {
        super.onStart()
        val color = ContextCompat.getColor(requireContext(), R.color.colorPrimary)

        // An alpha of 100 out of 255 makes the primary colour about 39% opaque.
        val transparentColor =
            Color.argb(100, Color.red(color), Color.green(color), Color.blue(color))

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(transparentColor))
        // A dim amount of zero leaves the screen behind the sheet undarkened.
        dialog!!.window!!.setDimAmount(0f)
    }

    override fun onResume() {
        super.onResume()
        // The behavior is replaced on the sheet container each time the fragment resumes, so the
        // no-drag behavior stays in place after the sheet returns to the foreground.
        val layoutParams =
            (dialog!!.window!!.findViewById<View>(R.id.design_bottom_sheet)).layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = NoScrollBehavior(requireContext(), null)
    }

    override fun onDestroyView() {
        // The subscriptions are cleared before super so that no click handler outlives the view it
        // reads from.
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Each nested-scroll, fling and touch callback below either does nothing or returns false, so
     * the sheet never reacts to gestures and stays where it opened.
     */
    private class NoScrollBehavior(
        context: Context,
        attrs: AttributeSet?
    ) : BottomSheetBehavior<View>(context, attrs) {

        override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
        ): Boolean {
            // reject any nested scrolling
            return false
        }

        override fun onStopNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            type: Int
        ) {
            // so that user can't drag it up
        }

        override fun onNestedPreScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            dx: Int,
            dy: Int,
            consumed: IntArray,
            type: Int
        ) {
            // so that user can't drag it up
        }

        override fun onNestedPreFling(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // so that user can't fling it up
            return false
        }

        override fun onTouchEvent(
            parent: CoordinatorLayout,
            child: View,
            event: MotionEvent
        ): Boolean {
            // The behavior never consumes touches, so a drag on the sheet cannot move it.
            return false
        }

        override fun onInterceptTouchEvent(
            parent: CoordinatorLayout,
            child: View,
            event: MotionEvent
        ): Boolean {
            // so that user can't drag it up
            // so that user can't interact with BottomSheet at all
            return false
        }

    }

    private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radarTimeItemText: TextView = itemView.findViewById(R.id.radarTimeItemText)
    }

    /**
     * A blank row used only as padding at both ends of the list.
     */
    private object EmptyItem : Item {
        override fun bind(holder: Holder) {
            holder.radarTimeItemText.text = ""
        }
    }

    /**
     * The class is inner so it can read the fragment's resources for the localized unit label.
     */
    private inner class MinuteItem(val minutes: Int) : Item {
        override fun bind(holder: Holder) {
            holder.radarTimeItemText.text = "$minutes ${resources.getString(R.string.minutes)}"
        }
    }

    private inner class MinuteAdapter : RecyclerView.Adapter<Holder>() {

        val items: List<Item>

        init {
            val brandingInfo = brandingDataRepository.cachedBrandingInfo!!
            val maxRadarTime = brandingInfo.settings.carRadar.maxRadarTime
            // Example: a maximum of 1 day 2 hours gives (24 + 2) * 60 / 10 = 156 steps, so the
            // minutes run from 1560 down to 10. A zero maximum gives an empty range, which leaves
            // only the four blank rows. The !! above throws if no branding info has been cached.
            val steps = (maxRadarTime.days * 24 + maxRadarTime.hours) * 60 / 10 downTo 1
            // two empty items pad each end so the selected minute sits in the middle
            items = List(2) { EmptyItem } + steps.map { it * 10 }.map {
                MinuteItem(it)
            } + List(2) { EmptyItem }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Uses the fragment's layoutInflater, which is reachable because the adapter is an
            // inner class.
            return Holder(layoutInflater.inflate(R.layout.item_time_dialog, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            items[position].bind(holder)
        }

    }

    /**
     * Rows are bound through this one method instead of view types, so blank and minute rows share
     * a single holder layout.
     */
    private interface Item {

        fun bind(holder: Holder)

    }

    companion object {

        /**
         * Takes no arguments because the selection is read from and written back to the host
         * activity's relay.
         */
        fun newInstance(): RadarTimeBottomSheetDialogFragment {
            return RadarTimeBottomSheetDialogFragment()
        }

    }

}
