/*
 * Toggles isEnabled on a DisabledButton. Alpha goes to 0.7 when disabled and back to 1 when
 * enabled again, so re-enabling restores full opacity.
 */
package online.lanvavex.app.widgets

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DisabledButtonTest {

    @Test
    fun disabledButtonIsDrawnAtSeventyPercent() {
        val button = DisabledButton(RuntimeEnvironment.getApplication())
        button.isEnabled = false
        assertEquals(0.7f, button.alpha)
        button.isEnabled = true
        assertEquals(1f, button.alpha)
    }
}
