package online.lanvavex.app.data.mobileservices

/**
 * Which vendor's mobile services (Google or Huawei) the device has.
 */
interface MobileServices {
    val isGmsAvailable: Boolean
    val isHmsAvailable: Boolean
}
