/*
 * Turns a view into a support-log button: each click builds an email to the configured log address
 * with the customer's phone and name, app version, device, OS, trace id and the latest debug-log
 * archive attached. Personal data arrives through a callback wrapped in a Maybe and is combined
 * with the log-archive stream, so the email is composed only after both have emitted. Each click
 * makes a new subscription, added to the activity's createDisposable container.
 */
package online.lanvavex.app

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View

import io.reactivex.Maybe
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.DataModels.PersonalData
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.di.Injector

object PersonalDataUtils {

    fun setupSystemLog(activity: BaseLanvavexMvpActivity, view: View) {

        view.setOnClickListener {
            val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository

            // Adapts the callback API to a Maybe: success emits the data, and unavailable data
            // completes empty, in which case combineLatest never emits and no email is opened.
            val getPersonalDataMaybe = Maybe.create<PersonalData> {
                sessionRepository.getPersonalData(object : SessionRepository.GetPersonalDataCallback {
                    override fun onSuccess(data: PersonalData) {
                        it.onSuccess(data)
                    }

                    override fun onDataNotAvailableError() {
                        it.onComplete() // Empty Maybe
                    }
                })
            }

            // userData is read once per click, when the button is pressed, and must be non-null or
            // the click throws.
            val userData = sessionRepository.userData!!
            val disposable = Observables.combineLatest(
                    getPersonalDataMaybe.toObservable(),
                    ApplicationDebugLogger.getZip().toObservable())
                    .subscribe {
                        val personalData = it.first
                        // value holds an optional pair whose first element is the archive URI to
                        // attach and whose second is the hash printed in the body; it is null
                        // while no log has been recorded.
                        val zip = it.second.value

                        val fileUri = zip?.first
                        // The leading newline puts the hash on its own line under the label, so
                        // the body reads "Attachment md5:" followed by the hash on the next line.
                        val fileHash = if (zip != null) "\n${zip.second}" else "No log file yet recorded"

                        val phone = personalData.mMobilePhoneNumber

                        val deviceName = Build.MANUFACTURER + " " + Build.MODEL
                        val osName = "Android " + Build.VERSION.SDK_INT

                        val emailAddress = Injector.getInstance().provideConfigComponent().configRepository.logEmail

                        // trimMargin strips everything up to and including the leading | on each
                        // line, so the indentation here never reaches the email.
                        val text = """
                                |Customer phone: $phone
                                |Customer name: ${userData.name}
                                |App version: ${BuildConfig.VERSION_NAME}
                                |Device: $deviceName
                                |OS: $osName
                                |TraceId: ${LanvaVexApplication.traceNumber}
                                |Attachment md5: $fileHash
                            """.trimMargin()

                        val email = Intent(Intent.ACTION_SENDTO).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "$phone, Ver ${BuildConfig.VERSION_NAME}, $deviceName, $osName")
                            putExtra(Intent.EXTRA_TEXT, text)
                            if (fileUri != null) putExtra(Intent.EXTRA_STREAM, fileUri)
                            // A mailto: URI with ACTION_SENDTO limits the handlers to email apps.
                            data = Uri.parse("mailto:$emailAddress")
                        }

                        if (fileUri != null) {
                            // The archive URI is granted to every app that can handle this email,
                            // since otherwise the chosen app has no right to read the attachment.
                            activity.packageManager.queryIntentActivities(email, PackageManager.MATCH_DEFAULT_ONLY).forEach {
                                val packageName = it.activityInfo.packageName
                                activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            }
                        }

                        activity.startActivity(email)
                    }

            disposable.addTo(activity.createDisposable)
        }
    }
}
