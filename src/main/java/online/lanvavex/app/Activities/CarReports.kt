package online.lanvavex.app.Activities

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import io.reactivex.rxkotlin.addTo
import kotlin.jvm.internal.Ref
import online.lanvavex.app.InspectCar.InspectCarFragment
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.presentation.activity.CarReportDialogFragment
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.tellAboutProblemDialog.TellAboutProblemDialog
import online.lanvavex.app.utils.toast
import rx_activity_result2.RxActivityResult

/*
 * The map screen's reports on the car of the order: what the car card's buttons open.
 */

/**
 * The car card's "unlock" on a booked car: the inspection starts once the user agrees.
 */
fun MapActivity.inspectCar() = InspectCarFragment.show(supportFragmentManager, this, mapPresenter.sessionRepository)

/**
 * The car card's "tell about a problem": the report and its photos go to the backend.
 */
fun MapActivity.tellAboutProblem() = TellAboutProblemDialog.newInstance().apply {
    setOnSendButtonPressed { carCondition, images ->
        mapPresenter.carReportPresenter.sendReport(carCondition, images)
            .doOnSubscribe { showLoading(true) }
            .doFinally { showLoading(false) }
            .subscribe({ result ->
                if (result is BackendServiceKt.Result.Error) result.toast()
                else Toast.makeText(this@tellAboutProblem, R.string.report_sent, Toast.LENGTH_SHORT).show()
            }, InspectionErrorLogger)
            .addTo(createDisposable)
    }
}.show(supportFragmentManager, "tellAboutProblem")

/**
 * Photos of the car before the rent starts or ends: at least minPhotos, at most maxPhotos, taken
 * one at a time when inspectPhotosOneByOne is set. Done sends them to the backend, then onSent runs.
 */
fun MapActivity.showPhotoDialog(minPhotos: Int, maxPhotos: Int, inspectPhotosOneByOne: Boolean, onSent: () -> Unit) {
    val dialogView = layoutInflater.inflate(R.layout.dialog_damage_photos, null)
    val callback = PhotoDialogCallback(this, dialogView, maxPhotos, minPhotos, mapActivityKt,
        Ref.BooleanRef().apply { element = inspectPhotosOneByOne })
    mDamagePhotosRecyclerView = dialogView.findViewById(R.id.damagePhotos)
    mDamagesPhotoRecyclerViewAdapter = CarReportDialogFragment.PhotosAdapter(callback).apply { setDataSet(mapPresenter.mDamagePhotos) }
    mDamagePhotosRecyclerView.adapter = mDamagesPhotoRecyclerViewAdapter
    // The count and the buttons as they stand for the photos taken so far.
    callback.removePhoto(0)
    val dialog = AlertDialog.Builder(this).setView(dialogView).show()
    dialogView.findViewById<View>(R.id.take_photo_button).setOnClickListener { callback.takePhoto() }
    dialogView.findViewById<View>(R.id.finishRentButton).setOnClickListener {
        val photos = mapPresenter.mDamagePhotos.toList()
        if (photos.size < minPhotos) return@setOnClickListener
        if (photos.isEmpty()) {
            dialog.dismiss()
            onSent()
            return@setOnClickListener
        }
        mapPresenter.carReportPresenter.sendPhotos(photos)
            .doOnSubscribe { showLoading(true) }
            .doFinally { showLoading(false) }
            .subscribe({ result ->
                if (result is BackendServiceKt.Result.Error) {
                    result.toast()
                } else {
                    mapPresenter.mDamagePhotos.clear()
                    dialog.dismiss()
                    onSent()
                }
            }, DamagePhotoErrorLogger)
            .addTo(createDisposable)
    }
}

/**
 * Opens the camera for the photos still allowed (one when they are taken one by one); they join
 * the dialog's list. With none left, the take button turns off.
 */
fun takePhotoOfDamage(activity: MapActivity, minPhotos: Int, inspectPhotosOneByOne: Ref.BooleanRef, maxPhotos: Int, dialogView: View, owner: MapActivityKt) {
    val left = maxPhotos - activity.mapPresenter.mDamagePhotos.size
    if (left <= 0) {
        dialogView.findViewById<View>(R.id.take_photo_button).isEnabled = false
        return
    }
    RxActivityResult.on(activity)
        .startIntent(RegistrationCameraActivity.newDamageIntent(if (inspectPhotosOneByOne.element) 1 else left))
        .filter(ResultOkFilter)
        .subscribe(DamagePhotosAddedListener(minPhotos, dialogView, owner), DamagePhotoErrorLogger)
        .addTo(activity.createDisposable)
}
