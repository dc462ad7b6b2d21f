/*
 * Holds shared helpers for logging, dialogs, file-provider URIs, opening links and unit
 * conversion. log and logException write to Logcat. They also send to Crashlytics when
 * mobileServices reports GMS is available, and otherwise store only the text in the two bundles.
 */
package online.lanvavex.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.crashlytics.android.Crashlytics

import java.io.File

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.data.mobileservices.MobileServices
import online.lanvavex.app.data.mobileservices.MobileServicesImpl

object KotlinUtils {

    /**
     * Created on the first log call, from the application instance.
     */
    val mobileServices: MobileServices by lazy { MobileServicesImpl(LanvaVexApplication.instance) }

    /**
     * Keeps only the newest message, because each putString overwrites the same key.
     */
    val messageBundle = Bundle()

    /**
     * Stores only the throwable's message, which may be null; the stack trace is not kept.
     */
    val exceptionBundle = Bundle()

    @JvmStatic
    fun log(message: String) {
        Log.e("asdf", "Crashlytics.log $message")

        if (mobileServices.isGmsAvailable)
            Crashlytics.log(message)
        else
            messageBundle.putString("Message", message)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e("asdf", "Crashlytics.logException", throwable)

        if (mobileServices.isGmsAvailable)
            Crashlytics.logException(throwable)
        else
            exceptionBundle.putString("Exception", throwable.message)
    }

    @JvmStatic
    fun clearBackground(dialogFragment: DialogFragment) {
        // Must be called once the dialog and its window exist, or the !! operators throw.
        dialogFragment.dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun getFileProviderUri(file: File): Uri {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths.
        return FileProvider.getUriForFile(
                LanvaVexApplication.instance,
                "ru.bibicar.file_provider",
                file)!!
    }

    /** Logs the calling method's name together with the object's class and hash code. */
    @JvmStatic
    fun logMethod(obj: Any) {
        val stackTraceElements = Thread.currentThread().stackTrace
        // The index depends on exact frame depth, so calling this through another helper would
        // report that helper's name instead.
        val caller = stackTraceElements[3]
        val methodName = caller.methodName
        log("${obj::class.java.simpleName}.$methodName ${obj.hashCode()}")
    }

    fun openUri(activity: Activity, uri: String) {
        // The string is parsed as given. If no activity can handle the intent, startActivity
        // throws.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        activity.startActivity(intent)
    }

    /**
     * The fully qualified name targets the top-level function in this package rather than calling
     * this method recursively.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = online.lanvavex.app.utils.dpToPx(context, dp)
}
