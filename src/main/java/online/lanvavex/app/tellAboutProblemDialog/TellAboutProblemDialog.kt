/*
 * A full-screen dialog fragment that builds a car-condition report from switches, an optional
 * comment and camera photos, then hands it to a caller-supplied listener. onViewCreated wires each
 * control through RxBinding subscriptions that write into one shared CarCondition or into the
 * images list, and all of them go into one CompositeDisposable that onDestroyView clears.
 * takePicture launches the camera for at most the photos still allowed by the branding settings
 * and appends the returned Uris to the list shown by the RecyclerView. The send button passes the
 * CarCondition and the list to the listener set through setOnSendButtonPressed and then dismisses.
 */
package online.lanvavex.app.tellAboutProblemDialog

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.globalLayouts
import com.jakewharton.rxbinding2.widget.checkedChanges

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

import online.lanvavex.app.R
import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.carRejection.PhotoRecyclerViewAdapter
import online.lanvavex.app.carRejection.RejectDialogComment
import online.lanvavex.app.carRejection.brandingInfoValue
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity

import rx_activity_result2.RxActivityResult

class TellAboutProblemDialog : LanvaVexMvpAppCompatDialogFragment() {

    companion object {

        fun newInstance() = TellAboutProblemDialog()
    }

    /**
     * Stays null until setOnSendButtonPressed is called; pressing send while it is null only
     * dismisses the dialog.
     */
    private var onSendButtonPressedListener: ((CarCondition, List<Uri>)->Unit)? = null
    /**
     * The adapter, the remove callback and the camera result all use this same list, so it must be
     * changed in place for the adapter notifications to match it.
     */
    private val images = mutableListOf<Uri>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * One instance is mutated by every switch and by the comment callback, and that same object is
     * passed to the listener on send.
     */
    private val carCondition = CarCondition()

    /**
     * Lazy, so brandingInfoValue runs only when the first photo is requested.
     */
    private val brandingInfo: BrandingInfo by lazy {
        brandingInfoValue()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tell_about_problem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Resource flags hide some switches. Hidden switches are still subscribed below, so their
        // fields keep their defaults unless the user changes them.
        if(!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_documents)) {
            requireView().findViewById<Switch>(R.id.rejectCarDocuments).visibility = View.GONE
        }

        if(!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_smoked)) {
            requireView().findViewById<Switch>(R.id.rejectCarSmoke).visibility = View.GONE
        }

        if(!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_glass)) {
            requireView().findViewById<Switch>(R.id.rejectCarGlass).visibility = View.GONE
        }

        if(!requireContext().resources.getBoolean(R.bool.inspect_reject_car_dirty)) {
            requireView().findViewById<Switch>(R.id.rejectCarDirty).visibility = View.GONE
        }

        // The provider returns the live list, so the adapter always reads the current photos.
        requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter = PhotoRecyclerViewAdapter(object : PhotoRecyclerViewAdapter.PhotoProvider {
            override fun getPhotos(): List<Uri> {
                return images
            }

            // The photo is removed from the list before notifyItemRemoved is called with the same
            // position, so the adapter's count matches the list when it is told of the removal.
            override fun remove(position: Int) {
                images.removeAt(position)
                updateImages()
                requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter?.notifyItemRemoved(position)
            }

        })

        requireView().findViewById<ImageView>(R.id.rejectCarAddImage).clicks().subscribe {
            takePicture()
        }.addTo(compositeDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarSmoke).checkedChanges().subscribe {
            carCondition.smoked = it
        }.addTo(compositeDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarDirty).checkedChanges().subscribe {
            carCondition.carIsDirty = it
        }.addTo(compositeDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarDocuments).checkedChanges().subscribe {
            carCondition.noDocuments = it
        }.addTo(compositeDisposable)

        requireView().findViewById<Switch>(R.id.rejectCarCritical).checkedChanges().subscribe {
            carCondition.critical = it
        }.addTo(compositeDisposable)

        // Tire and glass changes are recorded only under this flag. Because this runs after the
        // earlier checks, it makes the glass switch visible even if inspect_dialog_show_glass hid
        // it.
        if(resources.getBoolean(R.bool.show_glass_tire)) {
            requireView().findViewById<Switch>(R.id.rejectCarTire).apply {
                visibility = View.VISIBLE
                compositeDisposable += this.checkedChanges().subscribe {
                    carCondition.tireIsFlat = it
                }
            }

            requireView().findViewById<Switch>(R.id.rejectCarGlass).apply {
                visibility = View.VISIBLE
                compositeDisposable += this.checkedChanges().subscribe {
                    carCondition.brokenWindow = it
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.rejectCarAddComment).clicks().subscribe {
            // A new comment dialog opens on each click, prefilled with the current comment. Its
            // delegate saves the text and shows it in the comment TextView.
            RejectDialogComment().apply {
                this.text = carCondition.comment
                mDelegate = {
                    carCondition.comment = it
                    this@TellAboutProblemDialog.requireView().findViewById<TextView>(R.id.rejectCarComment).visibility = View.VISIBLE
                    this@TellAboutProblemDialog.requireView().findViewById<TextView>(R.id.rejectCarComment).text = it
                }
            }.show(
                    requireFragmentManager(),
                    ""
            )
        }.addTo(compositeDisposable)

        // The listener receives the images list itself, not a snapshot of it.
        requireView().findViewById<Button>(R.id.rejectCarSendButton).clicks().subscribe {
            onSendButtonPressedListener?.invoke(carCondition, images)
            dismiss()
        }.addTo(compositeDisposable)

        requireView().findViewById<Button>(R.id.buttonCancel).clicks().subscribe {
            dismiss()
        }.addTo(compositeDisposable)

        // Show the shadow only while the content is taller than the scroll view
        val scrollView = requireView().findViewById<ScrollView>(R.id.rejectCarScroll)
        // The check runs again on every layout pass, so the shadow follows changes in the content
        // height.
        scrollView.globalLayouts().subscribe {
            val isOverflowed = scrollView.getChildAt(0).height > scrollView.height
            requireView().findViewById<ImageView>(R.id.rejectCarShadow).visibility = if(isOverflowed) View.VISIBLE else View.GONE
        }.also { compositeDisposable.add(it) }

    }

    private fun takePicture() {

        // For example, with a maximum of 5 and 3 photos already taken, left is 2 and the camera is
        // asked for at most 2 more.
        val maxPhotos = brandingInfo.settings.maxPhotosCountOnInspect

        val currentPhotos = images.size

        val left = maxPhotos - currentPhotos

        // At the limit, no camera is started.
        if(left == 0) return

        val intent = RegistrationCameraActivity.newDamageIntent(left)
        // Results with any code other than RESULT_OK are dropped by the filter. The handler works
        // through targetUI(), which is the fragment instance the result is delivered to.
        RxActivityResult.on(this).startIntent(intent)
                .filter { it.resultCode() == Activity.RESULT_OK }
                .subscribe({ result ->

                    result.data().getParcelableExtra<RegistrationCameraActivity.DamageResult>("result")!!.uris.let {

                        result.targetUI().images.addAll(it)
                        result.targetUI().updateImages()
                        result.targetUI().requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter!!.apply {
                            // The inserted range starts after the old items. With 2 existing
                            // photos and 3 returned, the size becomes 5 and the range is inserted
                            // at position 2 with count 3.
                            notifyItemRangeInserted(result.targetUI().images.size - it.size, it.size)
                        }

                    }
                }, { e ->
                    e.printStackTrace()
                    // On error, the photo list and the adapter are left unchanged.
                    Log.e("CAMERA", e.message.toString())
                })
                .addTo(compositeDisposable)
    }

    fun setOnSendButtonPressed(listener: (CarCondition, List<Uri>)->Unit) {

        this.onSendButtonPressedListener = listener

    }

    override fun onStart() {

        super.onStart()

        // Window sizing is done here because the dialog's window exists by onStart. MATCH_PARENT
        // in both directions makes the dialog fill the screen.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    private fun updateImages() {
        // The photo strip is hidden while there are no photos and shown once any are added.
        requireView().findViewById<RecyclerView>(R.id.rejectCarImages).visibility = if(images.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        // clear() disposes the view-bound subscriptions but keeps the CompositeDisposable usable,
        // so a recreated view can add new ones.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
