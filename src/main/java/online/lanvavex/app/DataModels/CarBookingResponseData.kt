package online.lanvavex.app.DataModels

import com.google.gson.Gson
import online.lanvavex.app.data.net.BackendServiceKt

/**
 * The reply to a booking. Its companion holds the Gson that models outside the backend client
 * (ride reports, the region list) are read with.
 */
class CarBookingResponseData {
    companion object {
        val gson: Gson
            get() = BackendServiceKt.gson
    }
}
