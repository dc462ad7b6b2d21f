package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A camera move of one map engine, made by its MapFactory and run by MapWrapper.animateCamera.
 */
interface CameraUpdateWrapper
