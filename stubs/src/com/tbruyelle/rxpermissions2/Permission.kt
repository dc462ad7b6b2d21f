// Stand-in for RxPermissions' answer for one permission (com.tbruyelle.rxpermissions2:rxpermissions), which no registry serves.
package com.tbruyelle.rxpermissions2

data class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)
