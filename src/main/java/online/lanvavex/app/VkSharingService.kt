package online.lanvavex.app

import android.app.Activity
import com.vk.sdk.dialogs.VKShareDialogBuilder

/**
 * Posts to the signed-in VK user's wall through the VK SDK's share dialog.
 */
class VkSharingService(private val activity: Activity) {
    fun shareWithDialog(url: String, text: String) {
        VKShareDialogBuilder()
            .setText(text)
            .setAttachmentLink(text, url)
            .show(activity.fragmentManager, "VK_SHARE_DIALOG")
    }
}
