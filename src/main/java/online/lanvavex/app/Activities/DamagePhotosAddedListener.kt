/*
 * Handles a camera result for damage photos: it appends the returned URIs to the presenter's photo
 * list, refreshes the adapter and then picks the finish button's background by whether the list
 * has reached minPhotos.
 */
package online.lanvavex.app.Activities

import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.utils.KotlinUtils

import rx_activity_result2.Result

class DamagePhotosAddedListener(
    private val minPhotos: Int,
    private val dialogView: View,
    private val kt: MapActivityKt
) :
    (Result<MapActivity>) -> Unit {
    override fun invoke(result: Result<MapActivity>) {
        with(result.targetUI()) {
            // Throws if the result intent has no DamageResult under KEY_RESULT, because of the
            // non-null assertion and the cast.
            val uris =
                (result.data().getParcelableExtra<Parcelable>(RegistrationCameraActivity.KEY_RESULT)!! as RegistrationCameraActivity.DamageResult).uris
            mapPresenter.mDamagePhotos.addAll(uris)
            if (mDamagesPhotoRecyclerViewAdapter != null) {
                mDamagesPhotoRecyclerViewAdapter!!.setDataSet(mapPresenter.mDamagePhotos)
                mDamagesPhotoRecyclerViewAdapter!!.notifyDataSetChanged()
            } else {
                // Without an adapter the photos are still stored; only the list refresh is skipped
                // and the exception is logged.
                KotlinUtils.logException(MapActivityKt.ActivityRecreatedException())
            }
            // Counts every stored photo, not just this batch: with minPhotos 3, two earlier photos
            // plus one new one give 3, so the positive background is used.
            if (mapPresenter.mDamagePhotos.size >= minPhotos) {
                dialogView.findViewById<TextView>(R.id.finishRentButton).background = ContextCompat.getDrawable(
                    kt.mapActivity,
                    R.drawable.button_background_positive
                )
            } else {
                dialogView.findViewById<TextView>(R.id.finishRentButton).background = ContextCompat.getDrawable(
                    kt.mapActivity,
                    R.drawable.button_background_inactive
                )
            }
        }
    }
}
