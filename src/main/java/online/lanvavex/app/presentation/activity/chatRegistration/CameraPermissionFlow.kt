/*
 * Turns a unit trigger into answer results for a photo step. It requests the camera permission,
 * then opens RegistrationCameraActivity with the answer's items as photo parameters. When that
 * screen returns OK, it builds an answer from the returned image data and sends it through
 * sendAnswer.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.Manifest
import android.app.Activity.RESULT_OK
import android.os.Parcelable

import io.reactivex.BackpressureStrategy

import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse.Answer
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse.Step
import online.lanvavex.app.data.net.BackendServiceKt.Result

import org.reactivestreams.Publisher

import rx_activity_result2.RxActivityResult

internal class CameraPermissionFlow(
        private val activity: ChatRegistrationActivity,
        private val answer: Answer,
        private val step: Step
) : (Unit) -> Publisher<out Result<AnswerResponse>> {
    /**
     * A denied permission or a non-OK result is filtered out, so no answer is sent. The final
     * conversion uses DROP, so results that arrive while downstream has no demand are discarded.
     */
    override fun invoke(unit: Unit) = activity.rxPermissions.request(Manifest.permission.CAMERA)
            .filter { it }
            .switchMap {
                RxActivityResult.on(activity)
                        .startIntent(RegistrationCameraActivity.newIntent(answer.items.map {
                            RegistrationCameraActivity.Parameters.Registration.Photo(
                                    it.text,
                                    it.data,
                                    it.opt
                            )
                        }))
            }
            .filter { it.resultCode() == RESULT_OK }
            .map {
                // The answer text is empty and the images come from the "result" extra; the !!
                // calls throw if the returned intent or that extra is missing.
                activity.newAnswerBody(
                        step.id,
                        "",
                        files = (it.data()!!.getParcelableExtra<Parcelable>("result")!! as RegistrationCameraActivity.RegistrationResult).imageDatas
                )
            }
            .sendAnswer(activity)
            .toFlowable(BackpressureStrategy.DROP)
}
