package online.lanvavex.app.widgets.map.googleMapbox.factory

/**
 * A group of car markers drawn as one.
 */
interface ClusterWrapper
