package online.lanvavex.app.widgets.map.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import online.lanvavex.app.DataModels.Coordinates

/**
 * Where the map looks: its centre and zoom (the scale, on the OpenScienceMap engine). It goes with the
 * radar screen's intent, and the map move listener gets it.
 */
@Parcelize
data class CameraInfo(val lat: Double, val lng: Double, val zoom: Double) : Parcelable {
    val coordinates get() = Coordinates(lat, lng)
}
