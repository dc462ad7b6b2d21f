package online.lanvavex.app

import android.util.Log

/**
 * Debug trace of what the map is asked to do.
 */
object DebugMessages {
    fun addLine(line: String) {
        Log.d("lanvavex", line)
    }
}
