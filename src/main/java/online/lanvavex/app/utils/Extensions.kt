package online.lanvavex.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.gms.tasks.Task
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.widgets.RoundedProgressDialog

/**
 * The view's clicks, each written to the log with the view's id.
 */
@JvmName("viewLoggedClicks")
fun View.loggedClicks(): Observable<Unit> = clicks().doOnNext {
    KotlinUtils.log("click on ${if (id == View.NO_ID) javaClass.simpleName else resources.getResourceEntryName(id)}")
}

fun loggedClicks(view: View): Observable<Unit> = view.loggedClicks()

/**
 * Shows the backend's message for a failed call, or a general one when it gave none.
 */
fun toast(error: BackendServiceKt.Result.Error<*>) {
    val context = LanvaVexApplication.instance
    Toast.makeText(context, error.message ?: context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
}

@JvmName("errorToast")
fun BackendServiceKt.Result.Error<*>.toast() = toast(this)

/**
 * Shows a progress dialog while the call runs; its answer comes on the main thread.
 */
fun <T> Single<T>.progress(context: Context): Single<T> {
    val dialog = RoundedProgressDialog(context)
    return observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { dialog.show() }
        .doFinally { dialog.dismiss() }
}

fun share(activity: Activity, text: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    activity.startActivity(Intent.createChooser(intent, null))
}

fun <T> Task<T>.toSingle(): Single<T> = Single.create { emitter ->
    addOnCompleteListener {
        if (it.isSuccessful) emitter.onSuccess(it.result!!) else emitter.onError(it.exception!!)
    }
}

fun Activity.closeKeyboard() {
    val focus = currentFocus ?: return
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
}

/**
 * The value a stream holds now, e.g. a BehaviorRelay's; waits for the first one otherwise.
 */
fun <T> Observable<T>.getCurrentValue(): T = blockingFirst()

/**
 * Logs the calling method; inline so that the caller's frame is the one KotlinUtils reads.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Any.logMethod() = KotlinUtils.logMethod(this)
