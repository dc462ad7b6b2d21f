/*
 * Exposes a Google cluster item to shared code, reading its car on each access rather than copying
 * it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem

class GoogleClusterItemWrapper(val googleClusterItem: GoogleClusterItem) : ClusterItemWrapper {
    override val carData get() = googleClusterItem.carData
}
