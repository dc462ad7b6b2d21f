package online.lanvavex.app.presentation.activity

import android.content.Intent
import android.widget.TextView
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.R
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.startedBy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    @Test
    fun theContractLinkOpensTheOperatorsContractFromTheStoredBranding() {
        val server = startStandInBackend()
        try {
            // The loading screen stores the operator's branding before it moves on.
            startedBy(Robolectric.buildActivity(LoadingActivity::class.java).setup().get())
            val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()

            about.findViewById<TextView>(R.id.textContract).performClick()

            val opened = startedBy(about)
            assertEquals(listOf(Intent.ACTION_VIEW, "contract.pdf"), listOf(opened.action, opened.data!!.lastPathSegment))
        } finally {
            server.stop()
        }
    }
}
