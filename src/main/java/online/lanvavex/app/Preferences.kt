/*
 * Persists a few app-wide settings as properties whose initial value is read once from
 * SharedPreferences, when the object is first used. Every assignment writes the new value back
 * with apply(), which saves in the background. Most keys use the default preferences file, while
 * firstRun lives in a separate file named "Prefs".
 */
package online.lanvavex.app

import android.content.Context
import android.preference.PreferenceManager

import kotlin.properties.Delegates

object Preferences {
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LanvaVexApplication.instance)
    private val oldSharedPreferences = LanvaVexApplication.instance.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    private const val KEY_CITY = "city"
    private const val KEY_TRANSLATION_TABLE_HASH = "translationTableHash"
    private const val KEY_FIRST_RUN = "first_run"
    private const val KEY_NEWS_URLS_HASH = "newsUrlsHash"
    private const val KEY_TIMER_INSPECT = "timerInspect"

    /**
     * Reads return the in-memory value, not the file, so a change written elsewhere to the same
     * key after startup is not seen here; assigning an unchanged value still writes.
     */
    var city: String by Delegates.observable(sharedPreferences.getString(KEY_CITY, "")!!) { _, _, v ->
        sharedPreferences.edit().putString(KEY_CITY, v).apply()
    }

    var translationTableHash: String by Delegates.observable(sharedPreferences.getString(KEY_TRANSLATION_TABLE_HASH, "")!!) { _, _, v ->
        sharedPreferences.edit().putString(KEY_TRANSLATION_TABLE_HASH, v).apply()
    }

    /**
     * Defaults to true until something assigns false.
     */
    var firstRun: Boolean by Delegates.observable(oldSharedPreferences.getBoolean(KEY_FIRST_RUN, true)) { _, _, v ->
        oldSharedPreferences.edit().putBoolean(KEY_FIRST_RUN, v).apply()
    }

    var newsUrlsHash: Int by Delegates.observable(sharedPreferences.getInt(KEY_NEWS_URLS_HASH, 0)) { _, _, v ->
        sharedPreferences.edit().putInt(KEY_NEWS_URLS_HASH, v).apply()
    }

    var timerInspect: Long by Delegates.observable(sharedPreferences.getLong(KEY_TIMER_INSPECT, 0)) { _, _, v ->
        sharedPreferences.edit().putLong(KEY_TIMER_INSPECT, v).apply()
    }
}
