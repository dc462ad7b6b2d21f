/*
 * Runs a camera screen that walks the user through a series of photos and returns the captured
 * file Uris to the caller as an activity result. A Parameters object, passed in the launching
 * Intent, sets the mode: the title and overlay for each position, how many photos are allowed, and
 * which result type is built. onCreate starts a mutable list of states with a Take for position 0
 * and hands it to updateState, which redraws the screen for the last state and rewires its
 * buttons. Capture pushes a Check state, OK pushes the next Take or finishes, and Retake pops the
 * Check. Camera pictures reach this flow through a PublishRelay fed by a CameraListener.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxrelay2.PublishRelay
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Serializable

import kotlinx.parcelize.Parcelize

import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt.ImageData
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.loggedClicks

class RegistrationCameraActivity : BaseLanvavexActivity() {

    /**
     * Holds the intent builders and the state-machine functions. The functions keep no fields and
     * receive the states list, disposable, relay, photo directory and parameters on every call, so
     * all screen state lives in onCreate's locals.
     */
    companion object {
        private const val KEY_PARAMETERS = "parameters"

        /**
         * Extra under which done stores the result: a RegistrationResult for Registration, a
         * DamageResult for Damage and Finish, and a bare Uri for Selfie.
         */
        const val KEY_RESULT = "result"

        fun newIntent(
            photos: @JvmSuppressWildcards List<Parameters.Registration.Photo>
        ): Intent {
            // Registration mode has one position per photo, and its minimum and maximum both equal
            // the list size.
            return newIntent(Parameters.Registration(photos))
        }

        fun newDamageIntent(
            maxPhotoCount: Int
        ): Intent {
            // Damage mode has no minimum, so Done may return any number of photos, even none.
            return newIntent(Parameters.Damage(maxPhotoCount))
        }

        fun newFinishIntent(
            minPhotoCount: Int,
            maxPhotoCount: Int
        ): Intent {
            // Finish mode refuses Done until minPhotoCount photos have been confirmed.
            return newIntent(Parameters.Finish(minPhotoCount, maxPhotoCount))
        }

        fun newSelfieIntent(): Intent {
            // Selfie mode takes one front-camera shot with the selfie overlay and returns a bare
            // Uri.
            return newIntent(Parameters.Selfie())
        }

        private fun newIntent(parameters: Parameters): Intent {
            // The Parameters object travels as a Serializable extra and is read back in onCreate.
            // The application instance serves as the Context for naming the target component.
            return Intent(LanvaVexApplication.instance, RegistrationCameraActivity::class.java)
                .putExtra(
                    KEY_PARAMETERS,
                    parameters
                )
        }

        /**
         * Subdirectory of the cache directory where each capture's JPEG is written; the Uris in
         * the result point here.
         */
        fun getPhotoDir(context: Context) = File(context.cacheDir, "registrationPhotos")

        @SuppressLint("CheckResult")
        private fun updateState(
            disposable: CompositeDisposable,
            states: MutableList<State>,
            activity: RegistrationCameraActivity,
            pictureRelay: PublishRelay<PictureResult>,
            photoDir: Lazy<File>,
            parameters: Parameters
        ) {
            // Clearing first drops the previous state's button and relay subscriptions, so only
            // the handlers wired below respond. Without it, a Retake tap still wired from a Check
            // could pop a Take.
            disposable.clear()
            // The list is never empty here: it starts with one Take, and Retake only pops a Check,
            // so last() always has a state to render.
            when (val state = states.last()) {
                is State.Take -> {
                    activity.findViewById<ImageView>(R.id.registrationCameraPreview).visibility = View.GONE
                    activity.findViewById<View>(R.id.registrationCameraTake).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.registrationCameraTitle).text = state.photoData.title

                    // -- add overlay
                    val overlayView = activity.findViewById<OverlayView>(R.id.registrationCameraOverlay)
                    // A null or empty key hides the overlay. Any key not listed below falls back
                    // to the generic passport overlay drawable.
                    when (val showOverlay = state.photoData.showOverlay) {
                        null,
                        "" -> overlayView.visibility = View.INVISIBLE
                        else -> {
                            overlayView.visibility = View.VISIBLE
                            val overlayResId = when (showOverlay) {
                                "driversLicense" -> R.drawable.photo_overlay_drivers_license
                                "driversLicense2" -> R.drawable.photo_overlay_drivers_license_2
                                "passport" -> R.drawable.photo_overlay_passport
                                "passport2" -> R.drawable.photo_overlay_passport_2
                                "selfie" -> R.drawable.photo_overlay_selfie
                                else -> R.drawable.passport_photo_overlay
                            }
                            // The drawable is applied only when the session repository returns no
                            // user data. Otherwise the overlay view is made visible with whatever
                            // resource it already holds.
                            if (Injector.instance.provideSessionComponent().sessionRepository.getUserData() == null) {
                                overlayView.setResource(overlayResId)
                            }
                        }
                    }
                    // -- front or back camera
                    if (state.photoData.selfie) {
                        // This only switches to the front camera. For non-selfie steps the facing
                        // is left as it is, including any change made with the toggle button.
                        activity.findViewById<CameraView>(R.id.registrationCameraView).facing = Facing.FRONT
                    }
                    // -- show photo count
                    activity.findViewById<TextView>(R.id.registrationCameraCount).text = state.photoData.bottomText
                    // -- click on capture
                    activity.findViewById<ImageView>(R.id.registrationCameraCapture)
                        .loggedClicks()
                        .subscribe {
                            // Each tap adds a fresh relay subscription before the snapshot is
                            // requested, because a PublishRelay does not replay and a picture
                            // emitted earlier would be lost. These subscriptions are removed only
                            // by the clear in the next updateState, so several taps leave several
                            // subscribers receiving the same pictures.
                            disposable += pictureRelay
                                .subscribe { pictureResult ->
                                    photoDir.value.mkdirs()
                                    val file = File.createTempFile("registration", ".jpg", photoDir.value)
                                    // This JPEG in the cache directory becomes the Check state's
                                    // Uri and ends up in the result. A file that could not be
                                    // written (null) adds nothing, and only the first picture
                                    // checks this Take: quick taps reach it with several.
                                    pictureResult.toFile(file) { contentFile ->
                                        if (contentFile != null && states.last() === state) addState(
                                            activity = activity,
                                            states = states,
                                            disposable = disposable,
                                            pictureRelay = pictureRelay,
                                            photoDir = photoDir,
                                            parameters = parameters,
                                            state = State.Check(state.position, state.photoData, Uri.fromFile(contentFile))
                                        )
                                    }

                                    // A second copy of the picture is written as a PNG to the
                                    // app's private files on the io scheduler; it is independent
                                    // of the result file and any failure is only logged.
                                    pictureResult.toBitmap { bitmap ->
                                        if (bitmap != null) {
                                            Single.fromCallable {
                                                activity.saveImage(bitmap, "Photos")
                                            }.subscribeOn(Schedulers.io())
                                                .subscribe()
                                        }
                                    }
                                }
                            // The snapshot result arrives through onPictureTaken in onCreate,
                            // which pushes it into pictureRelay and so into the subscription
                            // above.
                            activity.findViewById<CameraView>(R.id.registrationCameraView).takePictureSnapshot()
                        }
                        .addTo(disposable)
                    // -- click on toggle
                    activity.findViewById<ImageView>(R.id.registrationCameraToggle)
                        .loggedClicks()
                        .subscribe {
                            // toggleFacing flips between the front and back cameras for the
                            // current step.
                            activity.findViewById<CameraView>(R.id.registrationCameraView).toggleFacing()
                        }
                        .addTo(disposable)
                    // -- hide check
                    activity.findViewById<View>(R.id.registrationCameraFooterCheck).visibility = View.GONE
                }

                is State.Check -> {
                    // The captured JPEG is loaded from its file Uri into the preview, while the
                    // capture controls are hidden and the Retake and OK footer is shown.
                    activity.findViewById<ImageView>(R.id.registrationCameraPreview).visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(state.uri)
                        .into(activity.findViewById<ImageView>(R.id.registrationCameraPreview))
                    activity.findViewById<View>(R.id.registrationCameraTake).visibility = View.GONE
                    activity.findViewById<View>(R.id.registrationCameraFooterCheck).visibility = View.VISIBLE
                    activity.findViewById<MaterialButton>(R.id.registrationCameraRetake)
                        .loggedClicks()
                        .subscribe {
                            // The last entry is this Check, so removing it leaves its Take at the
                            // end, and re-rendering returns to capture for the same position.
                            states.removeAt(states.size - 1)
                            updateState(disposable, states, activity, pictureRelay, photoDir, parameters)
                        }
                        .addTo(disposable)
                    activity.findViewById<MaterialButton>(R.id.registrationCameraOk)
                        .loggedClicks()
                        .subscribe {
                            // With a maximum set, OK on the last position finishes. For example,
                            // Registration with three photos has maximum 3, so OK at position 2
                            // calls done, and Selfie finishes at position 0. Damage and Finish
                            // continue until position max - 1 unless Done is tapped first.
                            if (parameters.maxPhotoCount != null && state.position == parameters.maxPhotoCount!! - 1) {
                                done(activity, parameters, states)
                            } else {
                                // For Damage and Finish, each OK that is not the last reminds the
                                // user that more photos may be taken, since Done can end the flow
                                // early.
                                if (parameters.maxPhotoCount != null && parameters.showDone) {
                                    Toast.makeText(activity, R.string.youCanTakeMorePhotos, Toast.LENGTH_SHORT).show()
                                }
                                // Advancing appends a new Take after the Check, so the list
                                // alternates Take and Check, for example Take0, Check0, Take1.
                                addState(
                                    activity = activity,
                                    states = states,
                                    disposable = disposable,
                                    pictureRelay = pictureRelay,
                                    photoDir = photoDir,
                                    parameters = parameters,
                                    state = State.Take(state.position + 1, parameters.getPhotoData(state.position + 1))
                                )
                            }
                        }
                        .addTo(disposable)
                }

            }
        }

        private fun addState(
            activity: RegistrationCameraActivity,
            states: MutableList<State>,
            disposable: CompositeDisposable,
            pictureRelay: PublishRelay<PictureResult>,
            photoDir: Lazy<File>,
            parameters: Parameters,
            state: State
        ) {
            // Appending and then re-rendering keeps the screen always showing states.last().
            states.add(state)
            updateState(disposable, states, activity, pictureRelay, photoDir, parameters)
        }

        private fun done(
            activity: RegistrationCameraActivity,
            parameters: Parameters,
            states: MutableList<State>
        ) {
            // Every Check still in the list goes into the result in position order. This includes
            // a Check the user has not yet confirmed with OK when Done is tapped.
            activity.setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(
                        KEY_RESULT,
                        parameters
                            .toResult(
                                states
                                    .filterIsInstance(State.Check::class.java)
                            )
                    )
            )
            activity.finish()
        }

    }

    /**
     * One step of the capture flow: a Take waits for a picture at a position, and a Check holds
     * that position's captured file Uri for review. Both carry the PhotoData used to draw the
     * screen.
     */
    sealed class State {

        abstract val position: Int

        abstract val photoData: PhotoData

        class Take(
            override val position: Int,
            override val photoData: PhotoData
        ) : State()

        class Check(
            override val position: Int,
            override val photoData: PhotoData,
            val uri: Uri
        ) : State()

    }

    /**
     * Serializable so it can travel in the launching Intent. Each subclass sets the photo limits,
     * whether a Done button appears, the PhotoData for each position, and the result type built
     * from the Check states. A null minimum or maximum turns off the matching check in onCreate
     * and in the OK handler.
     */
    sealed class Parameters : Serializable {

        abstract val minPhotoCount: Int?

        abstract val maxPhotoCount: Int?

        abstract val showDone: Boolean

        abstract fun getPhotoData(position: Int): PhotoData

        abstract fun toResult(states: List<State.Check>): Parcelable

        class Registration(
            val photos: List<Photo>
        ) : Parameters() {

            override val showDone: Boolean
                get() = false

            override val minPhotoCount: Int
                get() = photos.size

            override val maxPhotoCount: Int
                get() = photos.size

            /**
             * photos[position] throws for a position past the end of the list; the OK handler
             * avoids this by finishing at position size - 1. bottomText reads 2/3 at position 1 of
             * three photos.
             */
            override fun getPhotoData(position: Int): PhotoData {
                val photo = photos[position]
                return object : PhotoData {

                    override val title: String
                        get() = photo.title

                    override val selfie: Boolean
                        get() = false

                    override val showOverlay: String?
                        get() = photo.opt

                    override val bottomText: String
                        get() = "${position + 1}/${photos.size}"

                }
            }

            /**
             * Each Check is paired with the data string of the Photo at its position, used as the
             * part name, so a retaken photo still maps to the right entry.
             */
            override fun toResult(states: List<State.Check>): RegistrationResult {
                return RegistrationResult(
                    states.map {
                        ImageData(
                            partName = photos[it.position].data,
                            uri = it.uri
                        )
                    }
                )
            }

            class Photo(
                val title: String,
                val data: String,
                val opt: String?
            ) : Serializable

        }

        /**
         * The title adds the position and the maximum, for example "(2/5)" at position 1 of five
         * photos.
         */
        class Damage(
            override val maxPhotoCount: Int
        ) : Parameters() {

            override val showDone: Boolean
                get() = true

            override val minPhotoCount: Int?
                get() = null

            /**
             * The string is read lazily from the application's resources the first time a title is
             * read.
             */
            private val titleText by lazy {
                LanvaVexApplication.instance.getString(R.string.takeDamagePhoto)
            }

            override fun getPhotoData(position: Int): PhotoData {
                return object : PhotoData {

                    override val title: String
                        get() = "$titleText (${position + 1}/$maxPhotoCount)"

                    override val selfie: Boolean
                        get() = false

                    override val showOverlay: String?
                        get() = null

                    override val bottomText: String
                        get() = ""

                }
            }

            /**
             * Returns the Uris in Check order, without part names.
             */
            override fun toResult(states: List<State.Check>): DamageResult {
                return DamageResult(states.map(State.Check::uri))
            }

        }

        /**
         * All positions share one title. Done is refused while the last state's position is below
         * the minimum.
         */
        class Finish(
            override val minPhotoCount: Int,
            override val maxPhotoCount: Int
        ) : Parameters() {

            private val titleText by lazy {
                LanvaVexApplication.instance.getString(R.string.takeFinishPhoto)
            }

            override val showDone: Boolean
                get() = true

            override fun getPhotoData(position: Int): PhotoData {
                return object : PhotoData {

                    override val title: String
                        get() = titleText

                    override val selfie: Boolean
                        get() = false

                    override val showOverlay: String?
                        get() = null

                    override val bottomText: String
                        get() = ""

                }
            }

            /**
             * Builds the same result type as Damage.
             */
            override fun toResult(states: List<State.Check>): DamageResult {
                return DamageResult(states.map(State.Check::uri))
            }

        }

        /**
         * A single step with the front camera and the selfie overlay, with no title and no Done
         * button.
         */
        class Selfie : Parameters() {

            override val minPhotoCount: Int
                get() = 1

            override val maxPhotoCount: Int
                get() = 1

            override val showDone: Boolean
                get() = false

            override fun getPhotoData(position: Int): PhotoData {
                return object : PhotoData {

                    override val title: String
                        get() = ""

                    override val selfie: Boolean
                        get() = true

                    override val showOverlay: String?
                        get() = "selfie"

                    override val bottomText: String
                        get() = ""

                }
            }

            override fun toResult(states: List<State.Check>): Uri {
                // A count other than one is logged as an exception but does not stop the result.
                // On an empty list first() would throw NoSuchElementException, but here done is
                // reached only from OK on a Check, so at least one Check exists.
                if (states.size != 1) {
                    KotlinUtils.logException(SelfieException(states.size.toString()))
                }
                return states.first().uri
            }

            private class SelfieException(message: String) : Exception(message)

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_camera)

        // Any denial cancels and closes the screen; the two branches differ only in whether the
        // toast is shown. The manifest declares the permission up to API 32 only: later systems
        // deny it unasked, and the app's own external files need none there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) RxPermissions(this).requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { permission ->
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    setResult(RESULT_CANCELED)
                    finish()
                } else {
                    Toast.makeText(
                        this,
                        "Storage permissions needed",
                        Toast.LENGTH_SHORT
                    ).show()
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        }.addTo(createDisposable)

        // Binding to the activity lifecycle lets the camera open and close as the activity starts
        // and stops.
        findViewById<CameraView>(R.id.registrationCameraView).setLifecycleOwner(this)

        val pictureRelay = PublishRelay.create<PictureResult>()
        findViewById<CameraView>(R.id.registrationCameraView).addCameraListener(
            object : CameraListener() {
                override fun onPictureTaken(result: PictureResult) {
                    // Bridges the camera callback into Rx, so the capture handler can subscribe on
                    // each tap.
                    pictureRelay.accept(result)
                }
            }
        )

        // A missing extra makes this cast throw, so the screen must be started through one of the
        // companion builders.
        val parameters = intent.getSerializableExtra(KEY_PARAMETERS) as Parameters
        val states: MutableList<RegistrationCameraActivity.State> = mutableListOf(
            RegistrationCameraActivity.State.Take(
                0,
                parameters.getPhotoData(0)
            )
        )
        if (parameters.showDone) {
            findViewById<View>(R.id.registrationCameraCount).visibility = View.GONE
            findViewById<View>(R.id.registrationCameraDone).visibility = View.VISIBLE
            findViewById<View>(R.id.registrationCameraDone)
                .loggedClicks()
                .subscribe {
                    // Done is refused while the last state's position is below the minimum. For
                    // Finish with minimum 2, the states Take0, Check0, Take1 give position 1, so
                    // the toast appears. After OK on position 1 the last Take is at position 2,
                    // and done returns both Checks. Damage's null minimum skips this check.
                    if (
                        parameters.minPhotoCount != null &&
                        states.last().position < parameters.minPhotoCount!!
                    ) {
                        Toast.makeText(
                            this,
                            getString(
                                R.string.pleaseAddAtLeastNPhotos,
                                parameters.minPhotoCount!!
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        done(this, parameters, states)
                    }
                }
                .addTo(createDisposable)
        }
        // The directory is resolved once, on the first capture, and shared by every later capture.
        val photoDir = lazy { getPhotoDir(this) }

        findViewById<View>(R.id.registrationCameraClose)
            .loggedClicks()
            .subscribe {
                // Closing without setResult leaves the default canceled result.
                finish()
            }
            .addTo(createDisposable)

        // Flash starts off, with the matching icon, so the cycle below begins from a known mode.
        findViewById<ImageView>(R.id.registrationCameraFlash).setImageResource(R.drawable.ic_flash_off_white_24dp)
        findViewById<CameraView>(R.id.registrationCameraView).flash = Flash.OFF
        // Cycles the flash mode and updates the button icon to match
        findViewById<ImageView>(R.id.registrationCameraFlash).setOnClickListener {
            // OFF moves to TORCH, and TORCH falls into else and goes back to OFF. ON and AUTO are
            // reached only if the mode is set somewhere else.
            when (findViewById<CameraView>(R.id.registrationCameraView).flash) {
                Flash.OFF -> {
                    findViewById<ImageView>(R.id.registrationCameraFlash).setImageResource(R.drawable.ic_flash_on_white_24dp)
                    findViewById<CameraView>(R.id.registrationCameraView).flash = Flash.TORCH
                }
                Flash.ON -> {
                    findViewById<ImageView>(R.id.registrationCameraFlash).setImageResource(R.drawable.ic_flash_auto_white_24dp)
                    findViewById<CameraView>(R.id.registrationCameraView).flash = Flash.AUTO
                }
                Flash.AUTO -> {
                    findViewById<ImageView>(R.id.registrationCameraFlash).setImageResource(R.drawable.ic_flash_off_white_24dp)
                    findViewById<CameraView>(R.id.registrationCameraView).flash = Flash.OFF
                }
                else -> {
                    findViewById<ImageView>(R.id.registrationCameraFlash).setImageResource(R.drawable.ic_flash_off_white_24dp)
                    findViewById<CameraView>(R.id.registrationCameraView).flash = Flash.OFF

                }
            }
        }

        // Per-state subscriptions live in this separate disposable, which is cleared on each
        // transition. Adding it to createDisposable disposes it together with the screen's
        // long-lived subscriptions.
        val disposable = CompositeDisposable()
        createDisposable += disposable
        updateState(
            disposable,
            states,
            this,
            pictureRelay,
            photoDir,
            parameters
        )
    }

    /**
     * A null stream writes nothing, and compression or close errors are logged and swallowed. PNG
     * is lossless, so the quality value 100 has no effect.
     */
    private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?) {
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.close()
            } catch (e: Exception) {
                KotlinUtils.logException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the io scheduler from the capture handler. It writes a PNG under the app's private
     * files directory, out of other apps' reach, and any error is logged rather than thrown.
     */
    fun saveImage(finalBitmap: Bitmap, image_name: String) {
        try {
            // Files go into a subdirectory named by image_name under filesDir, created if absent.
            // Each file is named from the current time in milliseconds.
            val root = "${filesDir}/$image_name"
            val myDir = File(root)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            val fname = System.currentTimeMillis().toString() + ".png"
            val file = File(myDir, fname)
            saveImageToStream(finalBitmap, FileOutputStream(file))
        } catch (e: java.lang.Exception) {
            KotlinUtils.logException(e)
            e.printStackTrace()
        }
    }

    /**
     * What one step shows: the title at the top, whether to use the front camera, an overlay key
     * (null or empty hides the overlay), and the text of the count view.
     */
    interface PhotoData {

        val title: String

        val selfie: Boolean

        val showOverlay: String?

        val bottomText: String

    }

    /**
     * Result for Damage and Finish: the captured file Uris in order.
     */
    @Parcelize
    data class DamageResult(
        val uris: List<Uri>
    ) : Parcelable

    /**
     * Result for Registration: each captured Uri paired with its part name.
     */
    @Parcelize
    data class RegistrationResult(
        val imageDatas: List<ImageData>
    ) : Parcelable

}
