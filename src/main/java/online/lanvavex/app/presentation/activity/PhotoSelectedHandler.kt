/*
 * Handles a camera result returned to RegistrationActivity. It takes the first image URI from the
 * "result" extra, passes it first to photoData's presenter callback, then to its showImage, and
 * then logs photoData's action on the target activity. A missing extra fails at the `!!`, and an
 * empty image list fails at index 0.
 */
package online.lanvavex.app.presentation.activity

import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity

import rx_activity_result2.Result

internal class PhotoSelectedHandler(private val photoData: RegistrationActivity.PhotoData) : (Result<RegistrationActivity>) -> Unit {

    override fun invoke(activityResult: Result<RegistrationActivity>) {
        with(activityResult.targetUI()) {
            (activityResult.data().getParcelableExtra<RegistrationCameraActivity.RegistrationResult>(
                    "result"
            )!!.imageDatas[0].uri)
                    .run {
                        photoData.presenterCallback(registrationPresenter, this)
                        photoData.showImage(this@with, this)
                    }
            logAction(photoData.logAction)
        }
    }
}
