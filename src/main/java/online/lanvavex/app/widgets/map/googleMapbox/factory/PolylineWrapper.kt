/*
 * A line drawn on the map, kept so it can be removed.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface PolylineWrapper {
    fun remove()
}
