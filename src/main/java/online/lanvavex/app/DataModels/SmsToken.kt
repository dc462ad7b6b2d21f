/*
 * Holds an SMS token's validity and resend-wait times in seconds, and hasReachedMaxAttemptsCount
 * defaults to true unless it is set.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class SmsToken(
		@SerializedName("validForSeconds")
	val validForSeconds: Float = 0f,

		@SerializedName("cantRecreateTokenForSeconds")
	val cantRecreateTokenForSeconds: Float = 0f,

		@SerializedName("hasReachedMaxAttemptsCount")
	val hasReachedMaxAttemptsCount: Boolean = true
)
