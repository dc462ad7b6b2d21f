package online.lanvavex.app.domain.interactor

import android.os.Handler
import android.os.Looper
import online.lanvavex.app.data.net.RestApi

/**
 * Gets the web page on which the signed-in user attaches a bank card. When no page can be had the
 * attaching is over: the callback hears onComplete. Answers come on the main thread.
 */
class AttachBankCardUseCase(private val backendService: RestApi) {
    private val mainThread = Handler(Looper.getMainLooper())
    private var cancelled = false

    fun execute(callback: Callback) {
        cancelled = false
        backendService.getPaymentPageUri(object : RestApi.ResponseCallback<String> {
            override fun onSuccess(responseData: String) = deliver { callback.onUriReceived(responseData) }

            override fun onDataNotAvailable(code: Int, message: String?) = deliver { callback.onComplete() }
        })
    }

    /**
     * An answer still on its way is dropped.
     */
    fun cancel() {
        cancelled = true
    }

    private fun deliver(answer: () -> Unit) {
        mainThread.post { if (!cancelled) answer() }
    }

    interface Callback {
        fun onLoggedOut()

        fun onUriReceived(paymentPageUri: String)

        fun onComplete()
    }
}
