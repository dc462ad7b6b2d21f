/*
 * Keeps the damage-photo dialog in step with the presenter's photo list. After a removal it
 * scrolls the list, refreshes the take-photo label and updates the buttons from the photo count.
 * Taking a photo is handed to takePhotoOfDamage with the dialog's limits and shared flag.
 */
package online.lanvavex.app.Activities

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.CarReportDialogFragment

/**
 * PhotoDialogCallback is the RemovePhotoCallback of the showPhotoDialog dialog.
 * Remove updates counters/buttons, take calls takePhotoOfDamage.
 */
class PhotoDialogCallback(
        private val activity: MapActivity,
        private val dialogView: View,
        private val maxPhotos: Int,
        private val minPhotos: Int,
        private val owner: MapActivityKt,
        private val inspectPhotosOneByOne: Ref.BooleanRef
) : CarReportDialogFragment.RemovePhotoCallback {
    override fun removePhoto(position: Int) {
        // Scrolls to the photo before the removed one; position 0 leaves the scroll as it is.
        if (position > 0)
            activity.mDamagePhotosRecyclerView.scrollToPosition(position - 1)
        // The label shows the current count against a literal 3, not maxPhotos.
        dialogView.findViewById<TextView>(R.id.take_photo_button)
                .setText(activity.getString(R.string.take_photo_of_damages)
                        + " (" + activity.mapPresenter.mDamagePhotos.size + " из 3)")
        // This method only ever re-enables take-photo and never disables it.
        if (activity.mapPresenter.mDamagePhotos.size < maxPhotos)
            dialogView.findViewById<View>(R.id.take_photo_button).isEnabled = true
        // With minPhotos 2, one remaining photo gives the inactive background and two give the
        // positive one; only the background changes, not isEnabled.
        if (activity.mapPresenter.mDamagePhotos.size >= minPhotos)
            dialogView.findViewById<TextView>(R.id.finishRentButton).background = ContextCompat.getDrawable(owner.mapActivity, R.drawable.button_background_positive)
        else
            dialogView.findViewById<TextView>(R.id.finishRentButton).background = ContextCompat.getDrawable(owner.mapActivity, R.drawable.button_background_inactive)
    }

    override fun takePhoto() {
        // inspectPhotosOneByOne is a Ref, so this callback and its creator share one mutable flag.
        takePhotoOfDamage(activity, minPhotos, inspectPhotosOneByOne, maxPhotos, dialogView, owner)
    }
}
