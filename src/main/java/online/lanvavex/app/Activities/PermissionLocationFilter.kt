/*
 * Accepts a permission only when its name contains LOCATION and it was granted.
 */
package online.lanvavex.app.Activities

import com.tbruyelle.rxpermissions2.Permission

internal object PermissionLocationFilter : Function1<Permission, Boolean> {
    override fun invoke(it: Permission): Boolean {
        return it.name.contains("LOCATION") && it.granted
    }
}
