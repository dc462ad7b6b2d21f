// Stand-in for the Mindbox SDK's operation requests (cloud.mindbox:mobile-sdk), which no registry serves.
// The stand-in sends no request, so they keep nothing.
package cloud.mindbox.mobile_sdk.models.operation.request

import cloud.mindbox.mobile_sdk.models.operation.CustomFields

class OperationBodyRequest(customer: CustomerRequest?)

class CustomerRequest(
    firstName: String?,
    email: String?,
    mobilePhone: String?,
    customFields: CustomFields?,
    subscriptions: List<SubscriptionRequest>?
)

class SubscriptionRequest(
    isSubscribed: Boolean?,
    brand: String?,
    pointOfContact: PointOfContactRequest?,
    topic: String?
)

enum class PointOfContactRequest { MOBILEPUSH }
