package online.lanvavex.app.Activities

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.LocationManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.R
import online.lanvavex.app.data.ObjectInspect
import online.lanvavex.app.utils.NullableWrapper

/**
 * The map screen's streams: the cars, the toolbar's states, the free-booking countdown and the
 * user's position for the map.
 */
class MapActivityKt(val mapActivity: MapActivity) {
    val carDatasRelay: BehaviorRelay<List<CarData>> = BehaviorRelay.create()

    val rxPermissions = RxPermissions(mapActivity)

    val toolbarStateManager = ToolbarStateManager()

    private var freeBookTimer: Disposable? = null

    fun <T> accept(relay: Relay<NullableWrapper<T>>, value: T?) = relay.accept(NullableWrapper(value))

    /**
     * Counts the free booking down in the toolbar, from the seconds the backend says are left.
     */
    fun startFreeBookTimer(seconds: Long) {
        freeBookTimer?.dispose()
        val freeBookSeconds = Ref.LongRef().apply { element = seconds }
        freeBookTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FreeBookTick(
                    freeBookSeconds,
                    this,
                    lazy { mapActivity.getString(R.string.free_book_end) },
                    lazy { mapActivity.getString(R.string.free_book_minutes) },
                    lazy { mapActivity.getString(R.string.free_book_seconds) }
                ),
                FreeBookErrorLogger
            )
            .addTo(mapActivity.createDisposable)
    }

    fun hideFreeBookTimer() {
        freeBookTimer?.dispose()
        freeBookTimer = null
        accept(toolbarStateManager.bookingRelay, null)
    }

    /**
     * Hands the map the user's position: the last known one at once, then a fresh fix.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        val locationManager = mapActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = locationManager.getBestProvider(Criteria(), true) ?: return
        locationManager.getLastKnownLocation(provider)?.let { mapActivity.mMapViewWidget.setMyLocation(it) }
        locationManager.requestSingleUpdate(provider, { mapActivity.mMapViewWidget.setMyLocation(it) }, null)
    }

    /**
     * What the toolbar may show; of the states present, the one with the lowest priority wins.
     */
    sealed class ToolbarState(val priority: Int) {
        class FreeBooking(val text: String) : ToolbarState(0)

        object Title : ToolbarState(Int.MAX_VALUE)
    }

    class ToolbarStateManager {
        val bookingRelay: BehaviorRelay<NullableWrapper<ToolbarState>> = BehaviorRelay.createDefault(NullableWrapper())

        val state: Observable<ToolbarState> = Observable.combineLatest(
            listOf(bookingRelay, Observable.just(NullableWrapper<ToolbarState>(ToolbarState.Title)))
        ) { states ->
            @Suppress("UNCHECKED_CAST")
            ToolbarStateSelector(Array(states.size) { states[it] as NullableWrapper<ToolbarState> })
        }
    }

    /**
     * Books the car the card offered, for the organization chosen (null: for the user).
     */
    fun bookCarClick(organizationId: String?) = mapActivity.carCard.book(organizationId)

    fun startInspectionTimer() = mapActivity.carCard.startInspectionTimer()

    class GuidNotFoundException(message: String) : Exception(message)

    class ActivityRecreatedException : Exception()
}
