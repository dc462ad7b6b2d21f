package online.lanvavex.app.data.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs backend work off the main thread and hands results back to it.
 */
interface NetworkExecutor {
    fun execute(task: Runnable)

    fun postOnUi(task: Runnable)
}

class NetworkExecutorImpl : NetworkExecutor {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun execute(task: Runnable) {
        executor.execute(task)
    }

    override fun postOnUi(task: Runnable) {
        mainHandler.post(task)
    }
}
