/*
 * Holds a Mapbox Icon used as a marker image.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Icon

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper

class MapboxIconWrapper(val icon: Icon) : IconWrapper
