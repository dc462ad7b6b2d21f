package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.DataModels.CarData

/**
 * A car in the cluster manager, made by MapFactory.newCarClusterItemWrapper.
 */
interface ClusterItemWrapper {
    val carData: CarData
}
