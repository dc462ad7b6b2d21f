/*
 * Whole dp values are converted to pixels through Utils.pixelsFromDp.
 */
package online.lanvavex.app.utils

import android.content.Context
import online.lanvavex.app.Utils

fun dpToPx(context: Context, dp: Int): Int = Utils.pixelsFromDp(context, dp.toFloat())

/**
 * Both functions compile to dpToPx(Context, int) on the JVM, and this name keeps them from
 * clashing.
 */
@JvmName("contextDpToPx")
fun Context.dpToPx(dp: Int): Int = dpToPx(this, dp)
