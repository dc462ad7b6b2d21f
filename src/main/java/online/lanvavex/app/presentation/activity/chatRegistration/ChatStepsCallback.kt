/*
 * Turns the full list of registration steps from the server into chat items and wires up the
 * controls for any unanswered step. Each call clears earlier subscriptions, maps every step to its
 * request bubbles followed by items for its answer, and assigns the flattened list to the adapter,
 * which diffs and redraws. Replies from buttons, the text field and the photo button become answer
 * bodies that are submitted, with their results pushed into the shared answerResults relay. An
 * answered Button step whose first item has opt "start" ends the chat and opens the map.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.jakewharton.rxbinding2.widget.editorActions
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.utils.loggedClicks

internal class ChatStepsCallback(
    private val compositeDisposable: CompositeDisposable,
    private val adapter: ChatItemAdapter,
    private val activity: ChatRegistrationActivity,
    private val answerResults: PublishRelay<BackendServiceKt.Result<AnswerResponse>>
) : (List<ChatRegistrationResponse.Step>) -> Unit {
    override fun invoke(steps: List<ChatRegistrationResponse.Step>) {
        // Drops the subscriptions made on the previous call; without this, the send button and
        // click relays of steps already answered would keep submitting alongside the new ones.
        compositeDisposable.clear()

        adapter.items = steps.map { step ->
            val requestsItems = step.requests
                .map {
                    // Each request yields exactly one item; Link and Image requests need non-null
                    // data and throw otherwise.
                    listOf(
                        when (it.type) {
                            ChatRegistrationResponse.RequestType.Text -> ChatRegistrationActivity.ChatItem.BubbleLeft(it.text)
                            ChatRegistrationResponse.RequestType.Link -> ChatRegistrationActivity.ChatItem.Link(
                                it.text,
                                it.data!!
                            )
                            ChatRegistrationResponse.RequestType.Image -> ChatRegistrationActivity.ChatItem.PhotoLeft(
                                it.data!!
                            )
                        }
                    )
                }
                .flatten()
            // Answered steps show the given reply; open ones wire up the controls for replying.
            val answerItems = step.answer?.let { answer ->
                when (answer.type) {
                    ChatRegistrationResponse.AnswerType.Pause -> emptyList()
                    ChatRegistrationResponse.AnswerType.Button -> {
                        if (answer.answered != null) {
                            // getOrNull lets an empty item list get past this check, but first()
                            // below needs at least one item.
                            val start = answer.items.getOrNull(0)
                            // An answered button whose first item has opt "start" ends
                            // registration: the in-progress flag is cleared, the map screen is
                            // opened and this activity finishes, while the list is still built.
                            if (start?.opt == "start") {
                                activity.userSettingsRepository.setIsSignupChatInProgress(false)

                                activity.startActivity(Intent(activity, MapActivity::class.java))
                                activity.finish()
                            }

                            val text = answer.items.first().text
                            listOf(ChatRegistrationActivity.ChatItem.BubbleRight(text))
                        } else {
                            listOf(ChatRegistrationActivity.ChatItem.Buttons(
                                answer.items.map { item ->
                                    val clickSubject = PublishRelay.create<Unit>()
                                    clickSubject.map { activity.newAnswerBody(step.id, item.data) }.submit(
                                        answerResults = answerResults,
                                        compositeDisposable = compositeDisposable,
                                        activity = activity
                                    )
                                    Triple(item.text, item.opt == "negative", clickSubject)
                                }
                            )
                            )
                        }
                    }
                    ChatRegistrationResponse.AnswerType.Input -> {
                        if (answer.answered != null) {
                            listOf(ChatRegistrationActivity.ChatItem.BubbleRight(answer.items.first().data))
                        } else {
                            // An open Input step adds no chat item; instead it reveals the shared
                            // text field, focuses it, forces the keyboard open and clears any
                            // earlier text.
                            val input = activity.findViewById<EditText>(R.id.registrationEditText)
                            activity.findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.VISIBLE
                            input.requestFocus()

                            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED)


                            val item = answer.items.first()
                            input.setText(null)
                            // The item's opt picks the keyboard, for example "Phone" gives a phone
                            // pad; unknown or null values fall back to plain text.
                            input.inputType = when (item.opt) {
                                "Date" -> InputType.TYPE_CLASS_DATETIME
                                "Email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                "Phone" -> InputType.TYPE_CLASS_PHONE
                                "Secure" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                else -> InputType.TYPE_CLASS_TEXT
                            }

                            // Tapping send and the keyboard's send action each run through their
                            // own hide and text-to-answer mappers, then go through the same submit
                            // path.
                            activity.findViewById<ImageButton>(R.id.btnSend)
                                .loggedClicks()
                                .doOnNext(HideRegistrationField(activity))
                                .map(SubmitTextFromUnit(activity, step, input))
                                .submit(
                                    answerResults = answerResults,
                                    compositeDisposable = compositeDisposable,
                                    activity = activity
                                )

                            input.editorActions { it == EditorInfo.IME_ACTION_SEND }
                                .doOnNext(HideRegistrationFieldOnInteger(activity))
                                .map(SubmitTextFromInteger(activity, step, input))
                                .submit(
                                    answerResults = answerResults,
                                    compositeDisposable = compositeDisposable,
                                    activity = activity
                                )

                            emptyList<ChatRegistrationActivity.ChatItem>()
                        }
                    }
                    ChatRegistrationResponse.AnswerType.Photo -> {
                        if (answer.answered != null) {
                            // Each stored image becomes one right-hand photo; for data "abc" the
                            // URL is the base URL followed by /api/signup/image/abc.
                            answer.items.map { ChatRegistrationActivity.ChatItem.PhotoRight("${activity.configRepository.baseUrl}/api/signup/image/${it.data}") }
                        } else {
                            val imageClick = ChatRegistrationActivity.ChatItem.PhotoButton

                            // DROP together with a flatMap concurrency of 1 means clicks that
                            // arrive while one CameraPermissionFlow is still running are
                            // discarded, not queued; its results go straight to answerResults.
                            imageClick.clicks
                                .toFlowable(BackpressureStrategy.DROP)
                                .flatMap(CameraPermissionFlow(activity, answer, step), false, 1)
                                .subscribe(answerResults)
                                .addTo(compositeDisposable)

                            listOf(imageClick)
                        }
                    }
                }
            } ?: emptyList()

            // Requests come first, so a step's prompt bubbles always come before its reply or its
            // reply controls.
            requestsItems + answerItems
        }.flatten()
    }
}
