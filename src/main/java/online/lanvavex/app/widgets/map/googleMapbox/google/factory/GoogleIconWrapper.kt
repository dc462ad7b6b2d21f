/*
 * Holds a Google BitmapDescriptor that the Google engine uses as a marker icon.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.BitmapDescriptor

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper

class GoogleIconWrapper(val bitmapDescriptor: BitmapDescriptor) : IconWrapper
