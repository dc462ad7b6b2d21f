package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A line to draw, made by MapFactory.newPolylineOptions.
 */
interface PolylineOptionsWrapper
