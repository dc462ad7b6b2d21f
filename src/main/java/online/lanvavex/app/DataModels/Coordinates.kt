/*
 * A point given by latitude and longitude, with no defaults, so both are required.
 */
package online.lanvavex.app.DataModels

data class Coordinates(val latitude: Double, val longitude: Double)
