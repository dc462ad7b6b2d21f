/*
 * Wraps the Mindbox SDK. The first construction with a non-empty endpoint string registers itself
 * as the process-wide instance and initializes Mindbox with Firebase as the push provider;
 * instance stays null otherwise. User data becomes a customer request that is sent as one of three
 * sync operations, chosen by two flags in user settings. Incoming pushes carrying a uniqueKey are
 * rendered by Mindbox on its own notification channel.
 */
package online.lanvavex.app.data.push.mindbox

import android.content.Context
import android.util.Log

import cloud.mindbox.mindbox_firebase.MindboxFirebase
import cloud.mindbox.mobile_sdk.Mindbox
import cloud.mindbox.mobile_sdk.MindboxConfiguration
import cloud.mindbox.mobile_sdk.logger.Level
import cloud.mindbox.mobile_sdk.models.MindboxError
import cloud.mindbox.mobile_sdk.models.operation.CustomFields
import cloud.mindbox.mobile_sdk.models.operation.request.CustomerRequest
import cloud.mindbox.mobile_sdk.models.operation.request.OperationBodyRequest
import cloud.mindbox.mobile_sdk.models.operation.request.PointOfContactRequest
import cloud.mindbox.mobile_sdk.models.operation.request.SubscriptionRequest
import cloud.mindbox.mobile_sdk.models.operation.response.OperationResponse

import com.google.firebase.messaging.RemoteMessage

import java.util.Locale

import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector

class MindboxPushService(private val context: Context) {
    /**
     * Set by updateUserInfo; executeSyncOperation refuses to run while it is null.
     */
    private var customerRequest: CustomerRequest? = null
    val TAG = "MindboxPushService"

    init {
        // Only the first successful construction initializes the SDK. With an empty endpoint
        // nothing is assigned, so a later construction may try again.
        if (MindboxPushService.instance == null) {
            val endpoint = context.getString(R.string.mindboxPushEndpoint)
            val domain = context.getString(R.string.mindboxDomain)
            if (endpoint.isNotEmpty()) {
                Log.d(TAG, "Init() Mindbox v: ${Mindbox.getSdkVersion()}")
                MindboxPushService.instance = this@MindboxPushService

                Mindbox.setLogLevel(Level.VERBOSE)
                val configuration = MindboxConfiguration.Builder(
                    context,
                    domain,
                    endpoint
                )
                    .subscribeCustomerIfCreated(true)
                    .build()

                // Only logs the device UUID that Mindbox reports; the value is not stored.
                Mindbox.subscribeDeviceUuid({ deviceUuid: String ->
                    Log.v(TAG, "MindboxUUID: $deviceUuid")
                })
                Mindbox.init(context, configuration, listOf(MindboxFirebase))
            }
        }
    }

    fun registerUser(sessionData: SessionData) {
        // Sessions without a user record send no operation.
        sessionData.user?.let { user ->
            updateUserInfo(
                name = user.name,
                email = user.email,
                mobilePhone = user.phoneNumber
            )
        }
    }

    fun updateUserInfo(name: String, email: String, mobilePhone: String) {
        Log.d(TAG, "updateUserInfo name: $name")
        customerRequest = createCustomer(
            name = name,
            email = email,
            mobilePhone = mobilePhone
        )
        // On a fresh install the first call sends Registration and sets isMindboxUserRegistered.
        // The second call sends Authorization and sets isMindboxUserAuthorized. Every later call
        // sends AuthClientOpenMobileAppSDK. Flags are set before the request is sent and are not
        // reverted on error.
        if (Injector.getInstance().provideApplicationComponent().userSettingsRepository.isMindboxUserAuthorized) {
            executeSyncOperation(
                operation = operationAuthClientOpenMobileAppSDK
            )
        } else if (Injector.getInstance().provideApplicationComponent().userSettingsRepository.isMindboxUserRegistered) {
            Injector.getInstance().provideApplicationComponent().userSettingsRepository.isMindboxUserAuthorized = true
            executeSyncOperation(
                operation = operationAuthorizationMobileAppSDK
            )
        } else {
            Injector.getInstance().provideApplicationComponent().userSettingsRepository.isMindboxUserRegistered = true
            executeSyncOperation(
                operation = operationRegistrationMobileAppSDK
            )
        }
    }

    private fun createCustomer(
        name: String,
        email: String,
        mobilePhone: String
    ): CustomerRequest {
        // Tags the customer with the device's current language code, for example en.
        val fields = CustomFields("language" to Locale.getDefault().language)
        // One active subscription to the mobile push channel, with the other two fields null.
        val subscriptions = arrayListOf(
            SubscriptionRequest(
                true,
                null,
                PointOfContactRequest.MOBILEPUSH,
                null
            )
        )
        return CustomerRequest(
            firstName = name,
            email = email,
            mobilePhone = mobilePhone,
            customFields = fields,
            subscriptions = subscriptions
        )
    }

    private fun executeSyncOperation(operation: String) {
        if (customerRequest == null) {
            Log.e(TAG, "customerRequest is null (not initialized for some reason)")
            return
        }
        // An empty mindboxEnvironmentID resource aborts the call before any request.
        val environmentID = context.getString(R.string.mindboxEnvironmentID)
        if (environmentID.isEmpty()) {
            Log.e(TAG, "executeSyncOperation() ERROR: mindboxEnvironmentID is null")
            return
        }
        val operationBody = OperationBodyRequest(customer = customerRequest)
        // Runs asynchronously; success and error responses are only logged, so callers never learn
        // the outcome.
        Mindbox.executeSyncOperation(
            context,
            operation,
            operationBody,
            onSuccess = { operationResponse: OperationResponse ->
                Log.d(TAG, "RegistrationUser: onSuccess(): $operationResponse")
            },
            onError = { error: MindboxError ->
                Log.d(TAG, "RegistrationUser: onError(): $error")
            }
        )
    }

    fun onPushReceived(remoteMessage: RemoteMessage) : Boolean {
        // Messages without a non-empty uniqueKey return false; otherwise the result is whatever
        // the SDK returns for handling the message.
        if (!remoteMessage.data["uniqueKey"].isNullOrEmpty()) {
            val handledMessage = Mindbox.handleRemoteMessage(
                context,
                remoteMessage,
                channelId,
                channelName,
                pushSmallIcon,
                defaultActivity,
                channelDescription,
            )
            return handledMessage
        }
        return false
    }

    fun updatePushToken(context: Context, token: String) {
        Mindbox.updatePushToken(context, token)
    }

    companion object {
        /**
         * Java callers use instance() because of the JvmName; the private setter means only the
         * initializer assigns it.
         */
        @get:JvmName("instance")
        var instance: MindboxPushService? = null
            private set

        /**
         * The same as instance, for the callers that ask in getter form.
         */
        fun getInstance(): MindboxPushService? = instance
        /**
         * Mindbox operation names, one for each step of the flag progression in updateUserInfo.
         */
        const val operationAuthClientOpenMobileAppSDK = "AuthClientOpenMobileAppSDK"
        const val operationAuthorizationMobileAppSDK = "AuthorizationMobileAppSDK"
        const val operationRegistrationMobileAppSDK = "RegistrationMobileAppSDK"
        /**
         * Mindbox pushes use this channel, separate from the one the Firebase service creates for
         * notification payloads.
         */
        const val channelId: String = "cartek_mindbox_app_channgel"
        const val channelName: String = "Mindbox Subscriptions"
        const val channelDescription: String = "Misc ads push"
        @JvmField
        val pushSmallIcon: Int = R.mipmap.ic_launcher
    }
    private val SharedPreferencesName = "Mindbox"
    /**
     * Passed to Mindbox as the activity its pushes open by default.
     */
    private val defaultActivity: Class<LoadingActivity> = LoadingActivity::class.java
}
