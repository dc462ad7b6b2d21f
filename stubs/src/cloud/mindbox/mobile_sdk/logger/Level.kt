// Stand-in for the Mindbox SDK's log levels (cloud.mindbox:mobile-sdk), which no registry serves.
package cloud.mindbox.mobile_sdk.logger

enum class Level { VERBOSE }
