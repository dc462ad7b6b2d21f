package online.lanvavex.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the activity an intent names, through its whole start (created, started, resumed).
 */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/**
 * Waits, running the main thread's work, until the activity starts another; returns that intent.
 * (Robolectric keeps one queue of started activities for the app: a test takes each start it causes.)
 */
fun startedBy(activity: Activity): Intent {
    var intent: Intent? = null
    waitOnMainThreadFor {
        intent = shadowOf(activity).nextStartedActivity
        intent != null
    }
    return intent!!
}

/**
 * The screen the activity goes on to, started as Android would: the activity pauses first.
 */
fun <T : Activity> next(activity: Activity): T = startedBy(activity).let {
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
    launch(it)
}

/**
 * The dialog showing this text, once one is (a progress dialog may have opened after it).
 */
fun dialogShowing(text: String): Dialog {
    val showing = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && textsOf(it).contains(text) } }
    waitOnMainThreadFor { showing() != null }
    return showing()!!
}

/**
 * Every text shown in a view tree.
 */
fun textsOf(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    else -> emptyList()
}

fun textsOf(dialog: Dialog) = textsOf(dialog.window!!.decorView)
