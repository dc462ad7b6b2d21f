/*
 * Exposes a single connectivity flag. The implementation reports false when the system has no
 * active network, because the null info fails the == true check.
 */
package online.lanvavex.app.data

import android.content.Context
import android.net.ConnectivityManager

interface NetworkConnectivityService {
    val isConnected: Boolean
}

/**
 * Asks the system for the active network on every read.
 */
class NetworkConnectivityServiceImpl(private val context: Context) : NetworkConnectivityService {
    override val isConnected: Boolean
        get() {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }
}
