// Stand-in for the Mindbox SDK's customer fields (cloud.mindbox:mobile-sdk), which no registry serves.
package cloud.mindbox.mobile_sdk.models.operation

class CustomFields(vararg fields: Pair<String, Any?>)
