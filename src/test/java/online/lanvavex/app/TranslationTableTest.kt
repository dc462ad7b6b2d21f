package online.lanvavex.app

import android.util.Base64
import online.lanvavex.app.DataModels.TranslationTableJson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranslationTableTest {

    @Test
    fun theBackendsTextsReplaceTheAppsOwnAndStayWhenUnchanged() {
        val server = startStandInBackend()
        try {
            // the table object outlives each test's app, whose start asks for the table too: start from an empty
            // table and no hash, as a fresh install does
            TranslationTable.cache.value = null
            Preferences.translationTableHash = ""
            val resources = RuntimeEnvironment.getApplication().resources
            assertEquals("LanvaVex", resources.getString(R.string.app_name))

            TranslationTable.init()
            waitOnMainThreadFor { resources.getString(R.string.app_name) == "Riverside Cars" }

            // the stored hash is still current: nothing new to apply, the texts stay
            TranslationTable.init()
            waitOnMainThreadFor { Preferences.translationTableHash.isEmpty() }
            assertEquals("Riverside Cars", resources.getString(R.string.app_name))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aBlankLineBetweenTheEntriesIsPassedOver() {
        val table = "app_name: 'Riverside Cars'\n\nbook: 'Book'\n"
        try {
            TranslationTable.setData(TranslationTableJson(Base64.encodeToString(table.toByteArray(), Base64.DEFAULT), "1"))
            assertEquals("Riverside Cars", RuntimeEnvironment.getApplication().resources.getString(R.string.app_name))
        } finally {
            TranslationTable.cache.value = null
        }
    }
}
