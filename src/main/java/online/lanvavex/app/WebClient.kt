package online.lanvavex.app

import android.content.Context
import android.util.Log
import java.io.IOException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import online.lanvavex.app.presentation.di.Injector

/**
 * Plain synchronous requests to the backend, for callers outside the RestApi client. Call it off
 * the main thread.
 */
class WebClient(private val context: Context) {
    private val client = OkHttpClient()

    /**
     * Sends the request on "path" (relative to the backend's address, no leading slash) with the
     * session cookie. Returns null when the backend cannot be reached.
     */
    fun executeHttpRequestToServer(path: String, isPost: Boolean, body: String?, contentType: String?): Response? {
        val injector = Injector.getInstance()
        val request = Request.Builder()
            .url(injector.provideConfigComponent().configRepository.baseUrl + "/" + path)
            .addHeader("Cookie", "sessid=" + injector.provideApplicationComponent().userSettingsRepository.sessionId)
            .method(if (isPost) "POST" else "GET", if (isPost) RequestBody.create(MediaType.parse(contentType ?: "application/json"), body ?: "") else null)
            .build()
        return try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            Log.e("lanvavex", "request to $path failed: $e")
            null
        }
    }

    companion object {
        private var default: WebClient? = null

        @JvmStatic
        fun getDefault(context: Context): WebClient = default ?: WebClient(context.applicationContext).also { default = it }
    }
}
