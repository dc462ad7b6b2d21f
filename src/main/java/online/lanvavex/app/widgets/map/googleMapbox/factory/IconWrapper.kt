package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A marker image of one map engine, made by its MapFactory.
 */
interface IconWrapper
