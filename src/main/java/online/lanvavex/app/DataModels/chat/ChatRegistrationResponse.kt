package online.lanvavex.app.DataModels.chat

/**
 * The sign-up conversation: each step shows the backend's messages and may wait for an answer.
 */
data class ChatRegistrationResponse(val steps: List<Step> = emptyList()) {
    data class Step(val id: String, val requests: List<Request>, val answer: Answer?)

    data class Request(val type: RequestType, val text: String, val data: String?)

    /**
     * answered stays null while the step waits for the user.
     */
    data class Answer(val type: AnswerType, val answered: Any?, val items: List<Item>)

    data class Item(val text: String, val data: String, val opt: String?)

    enum class RequestType { Text, Link, Image }

    enum class AnswerType { Pause, Button, Input, Photo }
}
