package online.lanvavex.app.DataModels.chat

/**
 * The step just answered and the one to show next, if any.
 */
data class AnswerResponse(val current: ChatRegistrationResponse.Step, val next: ChatRegistrationResponse.Step?)
