package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * The cluster renderer of one map engine, made by MapFactory.newCustomClusterRenderer.
 */
interface CustomClusterRenderer
