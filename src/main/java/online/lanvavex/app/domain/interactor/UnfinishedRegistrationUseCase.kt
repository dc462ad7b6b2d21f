package online.lanvavex.app.domain.interactor

import online.lanvavex.app.DataModels.PotentialClient
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.utils.KotlinUtils

/**
 * Tells the backend about a sign-up left unfinished, so the operator can reach the person: sent when
 * the form holds an e-mail or a phone number that can be used.
 */
class UnfinishedRegistrationUseCase(
    private val restApi: RestApi,
    private val validateEmailFormatUseCase: ValidateEmailFormatUseCase,
    private val validatePhoneFormatUseCase: ValidatePhoneFormatUseCase
) {
    fun execute(potentialClient: PotentialClient) {
        if (!validateEmailFormatUseCase.validate(potentialClient.email) && !validatePhoneFormatUseCase.validate(potentialClient.phoneNumber)) {
            return
        }
        restApi.sendPotentialClient(potentialClient, object : RestApi.ResponseCallback<Unit> {
            override fun onSuccess(responseData: Unit) {}

            override fun onDataNotAvailable(code: Int, message: String?) {
                KotlinUtils.log("unfinished registration not sent: $code $message")
            }
        })
    }
}
