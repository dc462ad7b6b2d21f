/*
 * Shares a URL as plain text, preferring the native Facebook app among activities that handle
 * ACTION_SEND and otherwise opening the Facebook web sharer in a browser.
 */
package online.lanvavex.app

import android.content.Context
import android.content.Intent
import android.net.Uri

object FacebookSharingService {

  /**
   * Shares to the native Facebook app if installed, otherwise opens the web sharer
   */
  fun share(context: Context, urlToShare: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, urlToShare)
    }

    val packageManager = context.packageManager
    val resolveInfoList = packageManager.queryIntentActivities(sharingIntent, 0)
    val sharePackages = ArrayList<String>()

    for (resInfo in resolveInfoList) {
      sharePackages.add(resInfo.activityInfo.packageName)
    }

    // Case-insensitive prefix match; the first matching package wins and other share targets are
    // ignored.
    val fbPackage = sharePackages.firstOrNull {
      it.lowercase().startsWith("com.facebook.katana")
    }

    if (fbPackage != null) {
      sharingIntent.setPackage(fbPackage)
      context.startActivity(sharingIntent)
    } else {
      // Encoding keeps the shared URL's own ? and & inside the u parameter.
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=${Uri.encode(urlToShare)}")))
    }
  }
}
