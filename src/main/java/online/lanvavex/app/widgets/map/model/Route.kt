package online.lanvavex.app.widgets.map.model

import online.lanvavex.app.DataModels.Coordinates

/**
 * A walking route to a car: its points, and the walking time labelled at its centre.
 */
data class Route(val routeCoordinates: List<Coordinates>, val center: Coordinates, val walkTime: String)
