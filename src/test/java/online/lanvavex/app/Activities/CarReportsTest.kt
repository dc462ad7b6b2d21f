/*
 * Robolectric tests that fill in the car report and damage photo dialogs through their views, then
 * read back what the test server stored. Each test starts its own server and stops it in finally.
 * It opens the map signed in, books a car and drives one dialog. It then waits on the server's
 * record of reports, order state or photos. Photos are counted through the app's own REST client
 * via photosOf.
 */
package online.lanvavex.app.Activities

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.carRejection.RejectDialogComment
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CarReportsTest {
    /**
     * A getter rather than a stored value, so each use asks the injector for the current
     * application component's client.
     */
    private val restApi
        get() = Injector.getInstance().provideApplicationComponent().restApi

    /**
     * The cast to Success makes a backend error fail the test with a ClassCastException instead of
     * yielding an empty list.
     */
    private fun photosOf(carId: String) =
        (restApi.getCarPhotos(carId).blockingGet() as BackendServiceKt.Result.Success).response.images

    /**
     * Writes a comment in the report's comment dialog.
     */
    private fun comment(fragmentManager: FragmentManager, text: String) {
        // The comment fragment may not be added yet when the click returns, so the helper waits
        // for it. single then also fails if two of them are open at once.
        waitFor { fragmentManager.fragments.any { it is RejectDialogComment } }
        val dialog = (fragmentManager.fragments.single { it is RejectDialogComment } as RejectDialogComment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.rejectCommentInput)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun rejectingTheInspectedCarSendsItsProblemsWithTheCommentAndPhotos() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")
            book("car-3")
            openForInspection(map)
            val existing = existingDamage(map)
            val page = existing.requireView()
            waitFor { page.findViewById<View>(R.id.rejectCarCritical) != null }

            // Ticks the critical problem, adds a comment and one camera photo. The image list must
            // then hold exactly that one photo.
            page.findViewById<View>(R.id.rejectCarCritical).performClick()
            page.findViewById<View>(R.id.rejectCarAddComment).performClick()
            comment(existing.childFragmentManager, "The mirror is broken")
            page.findViewById<View>(R.id.rejectCarAddImage).performClick()
            cameraReturns(map, photo("mirror"))
            assertEquals(1, page.findViewById<RecyclerView>(R.id.rejectCarImages).adapter!!.itemCount)
            page.findViewById<View>(R.id.buttonCancel).performClick()

            // After Cancel, the order's state vanishing from the server for that phone marks the
            // rejection done. Then the report text, the one stored photo and car-3's absence from
            // the free cars are checked.
            waitFor { server.orderState("79990000001") == null }
            assertEquals(listOf("B201BB: The mirror is broken"), server.carReports())
            assertEquals(1, photosOf("car-3").size)
            @Suppress("UNCHECKED_CAST")
            val freeCars = answerOf<List<CarData>> { restApi.getCars(it) } as List<CarData>
            assertTrue(freeCars.none { it.id == "car-3" })
        } finally {
            server.stop()
        }
    }

    @Test
    fun aProblemReportWithPhotosReachesTheBackend() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")
            book("car-4")

            map.tellAboutProblem()
            // The problem dialog is the fragment tagged tellAboutProblem. The wait is on its view,
            // not on the fragment, because requireView needs the view created.
            waitFor { map.supportFragmentManager.findFragmentByTag("tellAboutProblem")?.view != null }
            val dialog = map.supportFragmentManager.findFragmentByTag("tellAboutProblem")!!.requireView()
            dialog.findViewById<View>(R.id.rejectCarDirty).performClick()
            dialog.findViewById<View>(R.id.rejectCarAddComment).performClick()
            comment(map.supportFragmentManager, "Mud all over the seats")
            dialog.findViewById<View>(R.id.rejectCarAddImage).performClick()
            cameraReturns(map, photo("seats"))
            dialog.findViewById<View>(R.id.rejectCarSendButton).performClick()

            // The report list becoming non-empty is the sign that sending finished. Then its
            // single entry and the single stored photo are compared.
            waitFor { server.carReports().isNotEmpty() }
            assertEquals(listOf("B202BB: Mud all over the seats"), server.carReports())
            assertEquals(1, photosOf("car-4").size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun damagePhotosTakenInTheDialogReachTheBackendBeforeTheRentGoesOn() {
        val server = startStandInBackend()
        try {
            val map = openMap("anna@example.org", "secret1")
            book("car-1")
            var sent = false

            // The callback flips sent, and the test waits for it before counting the photos on the
            // server.
            map.showPhotoDialog(1, 3, false) { sent = true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<View>(R.id.take_photo_button)!!.performClick()
            // Two photos come back, and removing the second leaves one, which the button label
            // counts as 1 of 3 and the server must then hold.
            cameraReturns(map, photo("front"), photo("back"))
            val photos = dialog.findViewById<RecyclerView>(R.id.damagePhotos)!!
            waitFor { photos.childCount == 2 }
            photos.getChildAt(1).findViewById<View>(R.id.photoRemove).performClick()
            assertEquals("Take photos (1 из 3)", dialog.findViewById<TextView>(R.id.take_photo_button)!!.text.toString())
            dialog.findViewById<View>(R.id.finishRentButton)!!.performClick()

            waitFor { sent }
            assertEquals(1, photosOf("car-1").size)
        } finally {
            server.stop()
        }
    }
}
