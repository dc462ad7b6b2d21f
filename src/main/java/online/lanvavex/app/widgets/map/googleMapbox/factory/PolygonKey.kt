package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * Identifies a drawn polygon by its hash code, so a clicked polygon finds its zone.
 */
open class PolygonKey(private val hashCode: Int) {
    override fun equals(other: Any?) = other is PolygonKey && other.hashCode == hashCode

    override fun hashCode() = hashCode
}
