/*
 * Body carrying the answer to one sign-up chat step with app identifiers; only advertisingId may
 * be null.
 */
package online.lanvavex.app.DataModels.chat

data class AnswerBody(
    val stepId: String,
    val answer: String,
    val advertisingId: String?,
    val packageName: String,
    val appsFlyerUid: String
)
