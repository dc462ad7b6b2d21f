/*
 * Checks that a PaperCache keeps its value under its key beyond the object that wrote it: a new
 * PaperCache with the same key and type reads back an equal session, and writing null through one
 * leaves nothing for the next reader.
 */
package online.lanvavex.app.data.local

import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaperCacheTest {

    @Test
    fun aStoredSessionIsReadBackByTheNextRunAndCleaningForgetsIt() {
        val signedIn = SessionData(user = UserData(id = "u-1"), loginResult = SessionData.LoginCode.LoggedIn)
        PaperCache("sessionData", SessionData::class.java).value = signedIn

        val nextRun = PaperCache("sessionData", SessionData::class.java)
        assertEquals(signedIn, nextRun.value)

        nextRun.value = null
        assertNull(PaperCache("sessionData", SessionData::class.java).value)
    }
}
