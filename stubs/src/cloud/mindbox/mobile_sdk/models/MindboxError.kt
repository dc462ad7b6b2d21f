// Stand-in for the Mindbox SDK's error (cloud.mindbox:mobile-sdk), which no registry serves.
package cloud.mindbox.mobile_sdk.models

data class MindboxError(val message: String)
