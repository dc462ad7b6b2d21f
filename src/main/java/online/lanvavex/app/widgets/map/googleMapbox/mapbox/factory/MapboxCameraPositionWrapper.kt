/*
 * Copies a Mapbox camera position's target and zoom once; Mapbox already gives zoom as a double.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.camera.CameraPosition

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraPositionWrapper

class MapboxCameraPositionWrapper(cameraPosition: CameraPosition) : CameraPositionWrapper {
    override val target = MapboxLatLngWrapper(cameraPosition.target)
    override val zoom = cameraPosition.zoom
}
