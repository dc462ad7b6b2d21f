// Stand-in for the Mindbox SDK's configuration (cloud.mindbox:mobile-sdk), which no registry serves.
package cloud.mindbox.mobile_sdk

import android.content.Context

class MindboxConfiguration private constructor() {
    class Builder(context: Context, domain: String, endpointId: String) {
        fun subscribeCustomerIfCreated(subscribe: Boolean) = this

        fun build() = MindboxConfiguration()
    }
}
