package online.lanvavex.app.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import android.view.View
import java.time.Duration
import java.io.File
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.ExistingDamage.ExistingDamageDialogFragment
import online.lanvavex.app.InspectCar.InspectCarFragment
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.refreshSession
import online.lanvavex.app.signInWithBranding
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The map screen of a signed-in user who has allowed the camera, with the operator's branding
 * loaded as the loading screen does.
 */
fun openMap(login: String, password: String): MapActivity {
    signInWithBranding(login, password)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    return Robolectric.buildActivity(MapActivity::class.java).setup().get()
}

/**
 * Books the car as the car card does; the session then holds the order.
 */
fun book(carId: String) {
    val restApi = Injector.getInstance().provideApplicationComponent().restApi
    answerOf<CarBookingResponseData> { restApi.bookCar(carId, "", "Android", null, null, null, it) }
    // The map's own refresh may still be on its way, asked before the booking: its answer reaches the latest
    // caller, so the session is refreshed until it holds the order.
    val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
    do refreshSession() while (sessionRepository.userData?.order == null)
}

fun photo(name: String): Uri = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "$name.jpg").apply {
    writeBytes("photo $name".toByteArray())
})

/**
 * The camera screen that the map screen (or one of its dialogs) opened hands back what it took.
 */
fun cameraHandsBack(map: MapActivity, result: Parcelable) {
    val request = shadowOf(map).nextStartedActivityForResult
    assertEquals(RegistrationCameraActivity::class.java.name, request.intent.component!!.className)
    shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("result", result))
    waitFor { true }
}

fun cameraReturns(map: MapActivity, vararg photos: Uri) = cameraHandsBack(map, RegistrationCameraActivity.DamageResult(photos.toList()))

/**
 * Runs the main thread, frames included (dialogs and pagers lay out then), until the condition holds.
 */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < deadline)
    throw AssertionError("timed out")
}

/**
 * The car card's "unlock" on the booked car, then "open" in the inspection dialog (which takes a
 * selfie first when the user must send one).
 */
fun openForInspection(map: MapActivity) {
    map.inspectCar()
    waitFor { map.supportFragmentManager.findFragmentByTag("InspectCarFragment") != null }
    (map.supportFragmentManager.findFragmentByTag("InspectCarFragment") as InspectCarFragment).requireView()
        .findViewById<View>(R.id.inspectOpen).performClick()
}

fun existingDamage(map: MapActivity): ExistingDamageDialogFragment {
    waitFor { map.supportFragmentManager.findFragmentByTag(ExistingDamageDialogFragment.TAG)?.view != null }
    return map.supportFragmentManager.findFragmentByTag(ExistingDamageDialogFragment.TAG) as ExistingDamageDialogFragment
}
