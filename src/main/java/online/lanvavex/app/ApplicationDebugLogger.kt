/*
 * Appends timestamped request, response and free-form lines to a text file in app storage, and
 * packs that file into a password-protected zip for sharing. Every write and the zipping run
 * through RxJava Singles on the io scheduler, so callers are not blocked. Paths and formatters are
 * created lazily on first use, which needs LanvaVexApplication.instance to be set by then.
 */
package online.lanvavex.app

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.Pair
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.util.Zip4jConstants
import online.lanvavex.app.utils.JavaUtils
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object ApplicationDebugLogger {
    private val logPath by lazy { createLogPath() }
    private val zipPath by lazy { createZipPath() }
    private val dateFormatter by lazy { createDateFormatter() }
    private val zoneOffsetFormatter by lazy { createZoneOffsetFormatter() }

    /**
     * Each line carries the process-wide trace number so that entries from one app run can be
     * grouped; a missing details value prints as null.
     */
    @JvmOverloads
    fun logRequest(url: String, details: String? = null) {
        logLine("$url; ${LanvaVexApplication.traceNumber}; $details")
    }

    fun logResponse(url: String, responseCode: Int, body: String) {
        logLine("$url; ${LanvaVexApplication.traceNumber}; $responseCode; $body")
    }

    @SuppressLint("CheckResult")
    fun logLine(line: String) {
        Log.e("asdf", "ApplicationDebugLogger.logLine $line")
        // logLine returns before the line reaches the file, since the Single is subscribed on the
        // io scheduler and its result is discarded.
        Single.fromCallable {
            val file = File(logPath)
            // createNewFile does nothing when the file already exists, so later lines append to
            // the same log.
            file.createNewFile()

            val date = DateTime.now()
            var dateString = date.toString(dateFormatter)
            // The offset is shortened to whole hours: "+03:00" has '0' at index 1, so only "3" is
            // kept, giving "(GMT+3)", while "+10:00" keeps "10". Minutes are dropped.
            dateString += " (GMT+${date.toString(zoneOffsetFormatter).let {
                if (it[1] == '0')
                    it.substring(1 + 1, 1 + 2)
                else
                    it.substring(1, 1 + 2)
            }})"

            file.appendText("$dateString; $line\n")

            file
        }
                .subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * The result is wrapped because a Single cannot emit null. The wrapper holds null when no log
     * file exists yet; otherwise it holds the archive's content Uri and its MD5 checksum,
     * delivered on the main thread.
     */
    fun getZip(): Single<NullableWrapper<Pair<Uri, String>>> =
            Single.fromCallable {
                val file = File(logPath)

                NullableWrapper(
                        if (file.exists()) {
                            val zipFile = File(zipPath)
                            // Clears the archive from an earlier call so that the new zip holds
                            // only the current log.
                            zipFile.delete()

                            val zipFileEncrypt = ZipFile(zipPath)
                            val zipParameters = ZipParameters()
                            zipParameters.compressionMethod = Zip4jConstants.COMP_DEFLATE
                            zipParameters.compressionLevel = Zip4jConstants.DEFLATE_LEVEL_FASTEST
                            zipParameters.isEncryptFiles = true
                            zipParameters.encryptionMethod = Zip4jConstants.ENC_METHOD_STANDARD
                            zipParameters.setPassword("ARCHIVE_PASSWORD_PLACEHOLDER")
                            zipFileEncrypt.createZipFile(file, zipParameters)

                            Pair(KotlinUtils.getFileProviderUri(zipFile), JavaUtils.calculateMD5(zipFile))
                        } else null
                )
            }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun createLogPath(): String = File(LanvaVexApplication.instance.filesDir, "debug_log.txt").path

    private fun createZipPath(): String = File(LanvaVexApplication.instance.cacheDir, "debug_log.zip").path

    private fun createDateFormatter(): DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS")

    /**
     * The zone offset alone, e.g. "+03:00".
     */
    private fun createZoneOffsetFormatter(): DateTimeFormatter = DateTimeFormat.forPattern("ZZ")
}
