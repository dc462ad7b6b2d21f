package online.lanvavex.app.utils

import java.net.Inet4Address
import java.net.NetworkInterface

object IpUtil {
    /**
     * The device's first IPv4 address outside loopback, or "" without one.
     */
    @JvmStatic
    fun getMobileIPAddress(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress.orEmpty()
}
