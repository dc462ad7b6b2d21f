package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * The bounds of some points, made by MapFactory.newLatLngBounds for a camera update.
 */
interface LatLngBoundsWrapper
