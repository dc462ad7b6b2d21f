package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A polygon to draw, made by MapFactory.newPolygonOptions.
 */
interface PolygonOptionsWrapper
