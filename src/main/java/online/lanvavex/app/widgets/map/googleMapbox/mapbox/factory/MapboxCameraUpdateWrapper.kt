/*
 * Holds a Mapbox CameraUpdate for the Mapbox map wrapper to unwrap and run.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.camera.CameraUpdate

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper

class MapboxCameraUpdateWrapper(val cameraUpdate: CameraUpdate) : CameraUpdateWrapper
