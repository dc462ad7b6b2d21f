/*
 * Runs signup as a chat: the signup steps are fetched once and shown in a RecyclerView, and each
 * answer result is folded into the list of steps on screen. Answers go out through the submit and
 * sendAnswer extensions at the end, whose results are pushed into a relay; both the error toasts
 * and the step scan in onCreate listen to that relay. Each ChatItem variant binds itself to the
 * Holder subclass that its ItemType pairs with a layout. A "start" answer ends the flow by
 * clearing the in-progress flag and opening the map screen.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxrelay2.PublishRelay
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.AdvertisingIdStorage
import online.lanvavex.app.Analytics
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.DataModels.chat.AnswerBody
import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.loggedClicks

class ChatRegistrationActivity : BaseLanvavexActivity() {
    internal val backendService: RestApi = Injector.getInstance().provideConfigComponent().backendService!!
    internal val configRepository: ConfigRepository = Injector.getInstance().provideConfigComponent().configRepository
    internal val userSettingsRepository: UserSettingsRepository =
        Injector.getInstance().provideApplicationComponent().userSettingsRepository
    internal val rxPermissions by lazy {
        RxPermissions(this)
    }
    internal var opt = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before any view work; the only place in this class that sets it back to false is the
        // "start" branch of the scan below.
        userSettingsRepository.setIsSignupChatInProgress(true)
        setContentView(R.layout.activity_chat_registration)
        setSupportActionBar(findViewById<Toolbar>(R.id.registrationToolbar))

        // Empties the directory returned by RegistrationCameraActivity.getPhotoDir, so each chat
        // begins without photos already in it.
        RegistrationCameraActivity.getPhotoDir(this).deleteRecursively()

        val adapter = ChatItemAdapter(this)

        val recycler = findViewById<RecyclerView>(R.id.registrationRecycler)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // cache() makes the steps and signupError branches share one signup request and its single
        // result, which comes on the response thread and is handled on the main one.
        val response = backendService.signupConversation.observeOn(AndroidSchedulers.mainThread()).cache()
        // The cast in the next line assumes SuccessResultFilter passes only Success results; any
        // other result reaching it would throw ClassCastException.
        val steps = response.filter(SuccessResultFilter)
            .map { it as BackendServiceKt.Result.Success<ChatRegistrationResponse> }
            .map(SignupSuccessMapper)
        val signupError = response.filter(ErrorResultFilter)
            .map(ErrorResultCast)

        // Answer results arrive here from submit(); the relay never completes, so the scan below
        // keeps receiving results for as long as it is subscribed.
        val answerRelay = PublishRelay.create<BackendServiceKt.Result<AnswerResponse>>()
        val answerErrors = answerRelay.ofType(BackendServiceKt.Result.Error::class.java)
        // Not added to createDisposable; it is handed to every ChatStepsCallback built below, so
        // all of them share this one container.
        val hold = CompositeDisposable()

        // Signup failures and answer failures share one toast path, and a thrown error shows its
        // message the same way.
        listOf(signupError.toObservable(), answerErrors).merge()
            .subscribe(
                { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() },
                { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }
            )
            .addTo(createDisposable)

        // combineLatest emits only once both sources have a value; startWith(Initial) lets the
        // first pair go out as soon as the steps arrive. Because steps emits at most once, every
        // later pair carries the same conversation and a new answer result.
        Observables.combineLatest(
            steps.toObservable(),
            answerRelay.map(ToAnswerResult).startWith(AnswerResult.Initial)
        )
            .scan(emptyList<ChatRegistrationResponse.Step>()) { list, latest ->
                val (conversation, answerResult) = latest

                // The scan seed is an empty list, which skip(1) drops, so downstream sees only
                // lists built from real results.
                run {
                    when (answerResult) {
                        is AnswerResult.Initial -> conversation.steps
                        is AnswerResult.Success -> {
                            // The response destructures into the step just answered and the step
                            // that follows it, which may be null.
                            val (current, next) = answerResult.answerResponse

                            // Only the first item's opt of each step is checked here and in the
                            // next check.
                            val nextOpt = next?.answer?.items?.getOrNull(0)?.opt
                            // opt is only ever set to SUBMIT in this class, never cleared, so it
                            // stays set once a submit step has appeared.
                            if (nextOpt == SUBMIT) {
                                opt = SUBMIT
                            }

                            val currentOpt = current.answer?.items?.getOrNull(0)?.opt
                            // Same value as SUBMIT, written as a literal.
                            if (currentOpt == "submit") {
                                Analytics.event(
                                    Analytics.AnalyticsEvent.signup_submit_ok, "", 0
                                )
                            }

                            // finish() does not stop this lambda, so the list below is still
                            // returned and passed on after the map screen is started.
                            if (currentOpt == "start") {
                                userSettingsRepository.setIsSignupChatInProgress(false)
                                startActivity(Intent(this, MapActivity::class.java))
                                finish()
                            }
                            // The last shown step is replaced by the answered version and the next
                            // step is appended. Example: [A, B] with current B' and next C gives
                            // [A, B', C]. With no next step the list stays as it was.
                            next?.let {
                                list.dropLast(1) + listOf(current, it)
                            } ?: list
                        }
                        is AnswerResult.Error -> {
                            // A failed answer leaves the shown steps unchanged; its toast comes
                            // from the merged error stream above.
                            list
                        }
                    }
                }
            }

            .skip(1)

            .subscribe {
                // A new callback is built for each emitted list, so no state is kept between
                // emissions here apart from hold and the relay.
                ChatStepsCallback(hold, adapter, this, answerRelay)(it)
            }
            .addTo(createDisposable)

        findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.GONE
    }

    /**
     * Pairs an AnswerBody with the files to upload; the files default to none for text-only
     * answers.
     */
    internal fun newAnswerBody(
        type: String,
        answer: String,
        files: List<BackendServiceKt.ImageData> = emptyList()
    ): Pair<AnswerBody, List<BackendServiceKt.ImageData>> {
        // The AppsFlyer UID is read twice; a null value is sent as an empty string.
        return Pair(
            AnswerBody(
                type,
                answer,
                AdvertisingIdStorage.getAdvertisingId(),
                this.packageName,
                if (AppsFlyerLib.getInstance().getAppsFlyerUID(this) == null) ""
                else AppsFlyerLib.getInstance().getAppsFlyerUID(this).toString()
            ),
            files
        )
    }

    /**
     * Each constant pairs a layout with the Holder subclass that looks up that layout's view ids;
     * if the two fall out of step, the holder's findViewById!! throws at construction.
     */
    enum class ItemType {
        BubbleLeft {
            override val layout = R.layout.registration_chat_item_bubble_left
            override fun newHolder(itemView: View) = Holder.BubbleLeft(itemView)
        },
        BubbleRight {
            override val layout = R.layout.registration_chat_item_bubble_right
            override fun newHolder(itemView: View) = Holder.BubbleRight(itemView)
        },
        PhotoButton {
            override val layout = R.layout.registration_chat_item_button_photo
            override fun newHolder(itemView: View) = Holder.PhotoButton(itemView)
        },
        PhotoLeft {
            override val layout = R.layout.registration_chat_item_photo_left
            override fun newHolder(itemView: View) = Holder.PhotoLeft(itemView)
        },
        PhotoRight {
            override val layout = R.layout.registration_chat_item_photo_right
            override fun newHolder(itemView: View) = Holder.PhotoRight(itemView)
        },
        Buttons {
            override val layout = R.layout.registration_chat_item_buttons
            override fun newHolder(itemView: View) = Holder.Buttons(itemView)
        },
        Link {
            override val layout = R.layout.registration_chat_item_link
            override fun newHolder(itemView: View) = Holder.Link(itemView)
        };

        abstract val layout: Int
        abstract fun newHolder(itemView: View): Holder
    }

    /**
     * bind and onViewAttachedToWindow do nothing by default; subclasses cast the holder to the
     * subtype that matches their own type, so a mismatched holder throws ClassCastException.
     */
    sealed class ChatItem {
        abstract val type: ItemType

        open fun bind(holder: Holder, activity: ChatRegistrationActivity) {}

        open fun onViewAttachedToWindow(holder: Holder, activity: ChatRegistrationActivity) {}

        /**
         * Being a data class, equality compares both the private text and the link.
         */
        data class Link(
            private val text: String,
            val link: String
        ) : ChatItem() {
            override val type = ItemType.Link

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                (holder as Holder.Link).registrationChatItemLink.text = text
            }

            /**
             * Click subscriptions are made on attach and added to the holder's own container, not
             * the activity's.
             */
            override fun onViewAttachedToWindow(holder: Holder, activity: ChatRegistrationActivity) {
                holder.itemView.loggedClicks()
                    .subscribe {
                        OpenLinkAction(activity, this)(it)
                    }
                    .addTo(holder.compositeDisposable)
            }
        }

        data class BubbleLeft(private val text: String) : ChatItem() {
            override val type = ItemType.BubbleLeft

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                (holder as Holder.BubbleLeft).registrationChatItemTextLeftText.text = text
            }
        }

        data class BubbleRight(private val text: String) : ChatItem() {
            override val type = ItemType.BubbleRight

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                (holder as Holder.BubbleRight).registrationChatItemTextRightText.text = text
            }
        }

        /**
         * A single object, so its clicks relay is one instance shared by every PhotoButton row.
         */
        object PhotoButton : ChatItem() {
            override val type = ItemType.PhotoButton
            val clicks = PublishRelay.create<Unit>()

            override fun onViewAttachedToWindow(holder: Holder, activity: ChatRegistrationActivity) {
                (holder as Holder.PhotoButton).registrationChatItemPhotoButton.loggedClicks()
                    .subscribe(PhotoButtonClickAction)
                    .addTo(holder.compositeDisposable)
            }
        }

        data class PhotoLeft(private val url: String) : ChatItem() {
            override val type = ItemType.PhotoLeft

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                val view = (holder as Holder.PhotoLeft).registrationChatItemPhotoImageLeft
                val radius = with(activity.resources) {
                    // The corner radius is reduced by the padding so the image's corners sit
                    // inside the padded outer corner; e.g. 16px corners with 4px padding give a
                    // 12px radius.
                    getDimension(R.dimen.button_corners) - getDimension(R.dimen.registration_photo_padding)
                }

                // Only an IllegalArgumentException thrown while starting the load is swallowed
                // here.
                try {
                    Glide.with(view).load(url)
                        .transform(CenterCrop(), RoundedCorners(radius.toInt()))
                        .into(view)
                } catch (ex: IllegalArgumentException) {
                    // Load failures are ignored
                }
            }
        }

        data class PhotoRight(private val url: String) : ChatItem() {
            override val type = ItemType.PhotoRight

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                val view = (holder as Holder.PhotoRight).registrationChatItemPhotoImageRight
                val radius = with(activity.resources) {
                    getDimension(R.dimen.button_corners) - getDimension(R.dimen.registration_photo_padding)
                }

                // Unlike PhotoLeft, this image is requested with the session id sent as a cookie.
                val headers = LazyHeaders.Builder()
                    .addHeader("Cookie", "sessid=" + activity.userSettingsRepository.sessionId)

                val url = GlideUrl(this.url, headers.build())

                try {
                    Glide.with(view).load(url)
                        .transform(CenterCrop(), RoundedCorners(radius.toInt()))
                        .into(view)
                } catch (ex: IllegalArgumentException) {
                    // Load failures are ignored
                }
            }
        }

        /**
         * Each Triple holds the button label, whether the button gets the disagree tint, and the
         * action run on click.
         */
        data class Buttons(
            private val texts: List<Triple<String, Boolean, Consumer<Unit>>>
        ) : ChatItem() {
            override val type = ItemType.Buttons

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                (holder as Holder.Buttons).addButtons(texts)
            }
        }
    }

    /**
     * Initial seeds the combineLatest above so the first steps render before any answer exists.
     */
    sealed class AnswerResult {
        class Success(val answerResponse: AnswerResponse) : AnswerResult()
        object Error : AnswerResult()
        object Initial : AnswerResult()
    }

    /**
     * Every holder field uses findViewById!!, so a missing id fails at construction rather than at
     * bind time.
     */
    sealed class Holder(view: View) : RecyclerView.ViewHolder(view) {
        class BubbleLeft(itemView: View) : Holder(itemView) {
            val registrationChatItemTextLeftText =
                itemView.findViewById<TextView>(R.id.registrationChatItemBubbleLeftText)!!
        }

        class BubbleRight(itemView: View) : Holder(itemView) {
            val registrationChatItemTextRightText =
                itemView.findViewById<TextView>(R.id.registrationChatItemBubbleRightText)!!
        }

        class PhotoButton(itemView: View) : Holder(itemView) {
            val registrationChatItemPhotoButton =
                itemView.findViewById<MaterialButton>(R.id.registrationChatItemPhotoButton)!!
        }

        class PhotoLeft(itemView: View) : Holder(itemView) {
            val registrationChatItemPhotoImageLeft =
                itemView.findViewById<ImageView>(R.id.registrationChatItemPhotoImageLeft)!!
        }

        class PhotoRight(itemView: View) : Holder(itemView) {
            val registrationChatItemPhotoImageRight =
                itemView.findViewById<ImageView>(R.id.registrationChatItemPhotoImageRight)!!
        }

        class Buttons(itemView: View) : Holder(itemView) {
            fun addButtons(buttons: List<Triple<String, Boolean, Consumer<Unit>>>) {
                // The item view itself must be a ViewGroup; the buttons are added straight into
                // it.
                val buttonContainer = itemView as ViewGroup
                // A recycled holder still has the previous item's buttons, so they are removed
                // before new ones are added.
                buttonContainer.removeAllViews()

                val inflater = LanvaVexLayoutInflater.from(buttonContainer.context)

                buttons.forEach {
                    // Inflated with attachToRoot false so that layout params come from the
                    // container, then added by hand below.
                    val button = inflater.inflate(
                        R.layout.registration_chat_item_buttons_button,
                        buttonContainer,
                        false
                    ) as MaterialButton
                    button.text = it.first
                    // The click runs the item's Consumer with Unit; the view's own argument is
                    // ignored.
                    button.setOnClickListener { _ -> it.third.accept(Unit) }
                    // Buttons flagged as disagree get their own tint
                    if (it.second) {
                        button.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                button.context,
                                R.color.registrationChatDisagree
                            )
                        )
                    }

                    buttonContainer.addView(button)
                }
            }
        }

        class Link(itemView: View) : Holder(itemView) {
            val registrationChatItemLink =
                itemView.findViewById<TextView>(R.id.registrationChatItemLink)!!
        }

        /**
         * Holds the subscriptions made when an item is attached, such as the Link and PhotoButton
         * click subscriptions.
         */
        val compositeDisposable = CompositeDisposable()
    }

    companion object {
        private const val SUBMIT = "submit"
        /**
         * Builds the intent from the application instance, so callers need no activity context of
         * their own.
         */
        fun newIntent() = Intent(LanvaVexApplication.instance, ChatRegistrationActivity::class.java)

    }

    /**
     * Scrolls every 100 ms until attempts runs out: the default of 50 gives 51 scroll calls over
     * roughly 5.1 seconds, so rows added or resized during that time are still followed.
     */
    internal fun scrollToBottom(attempts: Int = 50) {
        Handler().postDelayed({
            // The recycler and adapter are looked up again on each pass rather than being
            // captured.
            val recycler = findViewById<RecyclerView>(R.id.registrationRecycler)
            val adapter = recycler.adapter!!
            recycler.smoothScrollToPosition(adapter.itemCount - 1)
            if (attempts > 0) {
                scrollToBottom(attempts - 1)
            }
        }, 100)
    }
}

/**
 * The subscription is tied to compositeDisposable, not createDisposable.
 */
internal fun Observable<Pair<AnswerBody, List<BackendServiceKt.ImageData>>>.submit(
    answerResults: PublishRelay<BackendServiceKt.Result<AnswerResponse>>,
    compositeDisposable: CompositeDisposable,
    activity: ChatRegistrationActivity
) = sendAnswer(activity).subscribe(answerResults).addTo(compositeDisposable)

/**
 * switchMapSingle drops any in-flight request when a newer answer is emitted, so only the
 * latest response reaches the relay, on the main thread.
 */
internal fun Observable<Pair<AnswerBody, List<BackendServiceKt.ImageData>>>.sendAnswer(
    activity: ChatRegistrationActivity
): Observable<BackendServiceKt.Result<AnswerResponse>> = switchMapSingle { (answerBody, filesData) ->
    SignupAnswerSender(activity)(Pair(answerBody, filesData))
}.observeOn(AndroidSchedulers.mainThread())
