/*
 * Copies a Google camera position's target and zoom once, widening the float zoom to the shared
 * double type.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.CameraPosition

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraPositionWrapper

class GoogleCameraPositionWrapper(cameraPosition: CameraPosition) : CameraPositionWrapper {
    override val target = GoogleLatLngWrapper(cameraPosition.target)
    override val zoom = cameraPosition.zoom.toDouble()
}
