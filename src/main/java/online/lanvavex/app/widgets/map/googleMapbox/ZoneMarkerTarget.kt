/*
 * Glide target that loads a zone icon at the given size and hands the bitmap to an Rx Single
 * emitter.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import io.reactivex.SingleEmitter

class ZoneMarkerTarget(private val emitter: SingleEmitter<Bitmap>,
                                private val mapView: GoogleMapView,
                                private val url: String,
                                width: Int,
                                height: Int) : CustomTarget<Bitmap>(width, height) {
  override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
    // Success completes the Single with the loaded bitmap.
    emitter.onSuccess(resource)
  }

  override fun onLoadCleared(placeholder: Drawable?) {

  }

  override fun onLoadFailed(errorDrawable: Drawable?) {
    // A failed load drops this url's entry from mapView.zoneMarkers.
    mapView.zoneMarkers.remove(url)
  }
}
