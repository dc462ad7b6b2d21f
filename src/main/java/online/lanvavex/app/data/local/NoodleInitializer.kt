package online.lanvavex.app.data.local

import com.noodle.Noodle
import online.lanvavex.app.LanvaVexApplication

/**
 * The app's object store, in its private storage.
 */
fun noodleInitializer(): Noodle = Noodle(LanvaVexApplication.instance)
