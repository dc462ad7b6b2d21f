/*
 * Exposes the Firebase Messaging registration token to RxJava callers as a single-value stream.
 */
package online.lanvavex.app.data.push.firebase

import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.Single

import online.lanvavex.app.data.push.PushIdService

class FirebasePushIdService : PushIdService {
    override fun getToken(): Single<String> {
        // Each subscription starts a new token request; success emits the token, and failure emits
        // an error whose message embeds the task's exception.
        return Single.create { emitter ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) emitter.onSuccess(task.result) else emitter.onError(
                    Exception(
                        "Fetching FCM registration token failed with exception: ${task.exception}"
                    )
                )
            }
        }
    }
}
