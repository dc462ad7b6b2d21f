/*
 * Three zone lists, drive, rent and rentendProhibited, any of which may be null.
 */
package online.lanvavex.app.DataModels.zones

import online.lanvavex.app.DataModels.Zone

data class ZoneResponse(
    val drive: List<Zone>? = null,
    val rent: List<Zone>? = null,
    val rentendProhibited: List<Zone>? = null
)
