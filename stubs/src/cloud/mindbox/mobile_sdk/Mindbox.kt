// Stand-in for the Mindbox SDK (cloud.mindbox:mobile-sdk), which no registry serves.
// A marketing-push service: there is no Mindbox server here, so nothing is registered or sent; operations
// report that they were not sent, and pushes are left to the app's own handling.
package cloud.mindbox.mobile_sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import cloud.mindbox.mobile_sdk.logger.Level
import cloud.mindbox.mobile_sdk.models.MindboxError
import cloud.mindbox.mobile_sdk.models.operation.request.OperationBodyRequest
import cloud.mindbox.mobile_sdk.models.operation.response.OperationResponse
import com.google.firebase.messaging.RemoteMessage

object Mindbox {
    fun getSdkVersion(): String = "stand-in"

    fun setLogLevel(level: Level) {
    }

    fun subscribeDeviceUuid(subscription: (String) -> Unit) {
    }

    fun init(context: Context, configuration: MindboxConfiguration, pushServices: List<Any>) {
    }

    fun executeSyncOperation(
        context: Context,
        operationSystemName: String,
        operationBody: OperationBodyRequest,
        onSuccess: (OperationResponse) -> Unit,
        onError: (MindboxError) -> Unit
    ) {
        onError(MindboxError("$operationSystemName not sent: no Mindbox service in this build"))
    }

    /** Returns false: the stand-in shows no Mindbox pushes. */
    fun handleRemoteMessage(
        context: Context,
        message: RemoteMessage,
        channelId: String,
        channelName: String,
        pushSmallIcon: Int,
        activity: Class<out Activity>,
        channelDescription: String?
    ): Boolean = false

    fun updatePushToken(context: Context, token: String) {
    }

    fun onNewIntent(intent: Intent?) {
    }
}
