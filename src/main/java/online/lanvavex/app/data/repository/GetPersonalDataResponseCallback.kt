/*
 * Adapts a backend personal-data response to the session repository's callback. Success passes the
 * data straight through. Any failure, whatever its code or message, becomes
 * onDataNotAvailableError.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.DataModels.PersonalData
import online.lanvavex.app.data.net.RestApi

class GetPersonalDataResponseCallback(
    private val getPersonalDataCallback: SessionRepository.GetPersonalDataCallback
) : RestApi.ResponseCallback<PersonalData> {
    override fun onSuccess(responseData: PersonalData) {
        getPersonalDataCallback.onSuccess(responseData)
    }

    override fun onDataNotAvailable(code: Int, message: String?) {
        getPersonalDataCallback.onDataNotAvailableError()
    }
}
