// Stand-in for the Mindbox SDK's operation response (cloud.mindbox:mobile-sdk), which no registry serves.
// The stand-in sends no operation, so none is ever made.
package cloud.mindbox.mobile_sdk.models.operation.response

class OperationResponse private constructor()
