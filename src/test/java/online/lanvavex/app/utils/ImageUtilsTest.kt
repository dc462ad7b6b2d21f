/*
 * Writes a 40 by 30 PNG to the cache directory with ImageIO and asks ImageUtils for a 40 by 30
 * preview of its file Uri. When no scaling is needed, the returned bitmap must keep its width of
 * 40 and not be recycled.
 */
package online.lanvavex.app.utils

import android.net.Uri
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    @Test
    fun aPreviewOfAPictureAlreadyAtItsSizeStaysUsable() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "small.png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)

        val preview = ImageUtils(app).getPreviewImageFromUri(Uri.fromFile(file), 40, 30)!!

        assertEquals(40, preview.width)
        assertFalse(preview.isRecycled)
    }
}
