/*
 * Holds a Google CameraUpdate for the Google map wrapper to unwrap and run.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.CameraUpdate

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper

class GoogleCameraUpdateWrapper(val cameraUpdate: CameraUpdate) : CameraUpdateWrapper
