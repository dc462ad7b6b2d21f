/*
 * A VTM marker item that carries its car, so a tapped marker leads back to the car's data.
 */
package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem
import org.oscim.core.GeoPoint

class CarMarkerItem(val carData: CarData, title: String, description: String, point: GeoPoint) :
    MarkerItem(title, description, point)
