/*
 * Dialog that lets the user choose which cars MapActivity shows on its map. When the view is
 * created it subscribes to the host's streams: carFilterUpdates builds a new FiltersCarsAdapter
 * for each update. The adapter is pushed through a BehaviorRelay that feeds the list, the
 * select-all button and that button's label. carFilterCount sets the Show button text. Cancel or
 * Show redraws the markers, stores the chosen filter on the activity and dismisses the dialog.
 * Every subscription is dropped in onDestroyView.
 */
package online.lanvavex.app.Activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.plusAssign

import online.lanvavex.app.R
import online.lanvavex.app.Filters.FiltersCarsAdapter
import online.lanvavex.app.utils.loggedClicks

/**
 * Dialog for filtering the cars shown on the map.
 * */
class CarFilterFragment: DialogFragment() {

    /**
     * Holds the subscriptions made in onViewCreated, so that none of them outlives the view they
     * update.
     */
    private val viewCreatedDisposable = CompositeDisposable()

    /**
     * The cast throws ClassCastException if the fragment is shown by any activity other than
     * MapActivity.
     */
    private val mapActivity
        get() = this.activity as MapActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.filters_top_sheet_layout, container, false)
    }

    /**
     * Cancel redraws with the activity's current filter, Show with newCarsFilter; the dialog is
     * dismissed either way.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // handle clicks on the "Cancel" and "Show" button at once
        listOf(
            requireView().findViewById<TextView>(R.id.carFilterCancel).loggedClicks().map { mapActivity._CarsFilter },
            requireView().findViewById<Button>(R.id.carFilterShow).loggedClicks().map { mapActivity.newCarsFilter }
        )
            .merge()
            .subscribe { newFilterList ->
                mapActivity.run {
                    // Markers are redrawn only if car data has already arrived; the filter is
                    // stored in either case.
                    mapActivityKt.carDatasRelay.value?.apply {
                        this@run.mMapViewWidget.drawCarMarkers(this, newFilterList, this@run._IsRentCar)
                    }
                    // The filter shown from now on, also when the cars are reloaded.
                    _CarsFilter = newFilterList
                }
                this@CarFilterFragment.dismiss()
            }
            .addTo(viewCreatedDisposable)

        // make show button text dynamic
        mapActivity.carFilterCount.subscribe {
            // The count emitted by carFilterCount is formatted into show_count_cars_filtered.
            requireView().findViewById<Button>(R.id.carFilterShow).text = getString(R.string.show_count_cars_filtered, it)
        }.addTo(viewCreatedDisposable)

        // construct a new car list adapter on every filter update
        val filterAdapterRelay = BehaviorRelay.create<FiltersCarsAdapter>()
        viewCreatedDisposable += with(mapActivity) {
            carFilterUpdates.subscribe {
                // toMutableSet hands the adapter its own set, so edits to that set do not change
                // _CarsFilter itself.
                filterAdapterRelay.accept(FiltersCarsAdapter(this, carDataList.values.toMutableList(), this@with, _CarsFilter.toMutableSet()))
            }
        }
        // A BehaviorRelay replays its latest adapter, so a subscriber added later still gets the
        // current one.
        viewCreatedDisposable += filterAdapterRelay.subscribe { newAdapter ->
            requireView().findViewById<ListView>(R.id.carFilterList).adapter = newAdapter
        }

        // handle select button clicks
        val selectAllButton = requireView().findViewById<TextView>(R.id.carFilterSelectAll)
        viewCreatedDisposable += selectAllButton.loggedClicks().subscribe {
            // Does nothing until the first adapter has been emitted, because value is null before
            // then.
            filterAdapterRelay.value?.toggleSelectAll()
        }

        // set select button text when toggled
        filterAdapterRelay
            .switchMap { it.allSelectedRelay }
            .subscribe { allSelected ->
                selectAllButton.setText(when(allSelected) {
                    true -> R.string.remove_all
                    false -> R.string.select_all
                })
            }
            .addTo(viewCreatedDisposable)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must be called before content is added to the window, which is why it
        // happens here when the dialog is created.
        dialog.window!!.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.run {
            // The full-screen size is applied again each time the fragment starts.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        // Clear, not dispose, keeps the composite usable if the view is created again.
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates a new instance of this fragment.*/
        fun newInstance() = CarFilterFragment()
    }

}
