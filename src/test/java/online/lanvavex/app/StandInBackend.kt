package online.lanvavex.app

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.di.Injector
import standin.backend.StandInServer

/**
 * Starts the stand-in backend and points the app at it the way the tech screen does: tech mode on,
 * its address stored, the config component rebuilt.
 */
fun startStandInBackend(): StandInServer {
    val server = StandInServer.start(0)
    val injector = Injector.getInstance()
    injector.provideApplicationComponent().userSettingsRepository.apply {
        setIsTechModeEnabled(true)
        setTechBaseUrl(server.baseUrl())
    }
    injector.destroyConfigComponent()
    return server
}

/**
 * Runs a backend call and waits for its answer: the value, or the error code and message.
 */
fun <T> answerOf(call: (RestApi.ResponseCallback<T>) -> Unit): Any? {
    val answers = LinkedBlockingQueue<Any>()
    call(object : RestApi.ResponseCallback<T> {
        override fun onSuccess(responseData: T) {
            answers.add(responseData as Any)
        }

        override fun onDataNotAvailable(code: Int, message: String?) {
            answers.add(code to message)
        }
    })
    return answers.poll(60, TimeUnit.SECONDS)
}

/**
 * Runs the main thread's queued work until the condition holds (answers arrive from network threads). The deadline
 * is long: the car marker manager may block the main thread for seconds per marker image while it waits for them.
 */
fun waitOnMainThreadFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Lets a screen open as it does after the loading screen has run once (only that screen sets the flag).
 */
fun markLoadingScreenRun() {
    online.lanvavex.app.Activities.LoadingActivity::class.java.getDeclaredField("launched")
        .apply { isAccessible = true }.setBoolean(null, true)
}
