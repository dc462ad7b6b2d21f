package online.lanvavex.app.DataModels

import com.google.gson.Gson
import online.lanvavex.app.data.net.BackendServiceKt

/**
 * The reply to a booking or another step of the rent: the backend's message and the user with the
 * order as it is now. Its companion holds the Gson that models outside the backend client (ride
 * reports, the region list) are read with.
 */
class CarBookingResponseData(val response: ResponseStatus? = null, val user: UserData? = null) {
    companion object {
        val gson: Gson
            get() = BackendServiceKt.gson
    }
}
