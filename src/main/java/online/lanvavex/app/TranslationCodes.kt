package online.lanvavex.app

import android.content.res.Resources

/**
 * The translation table is keyed by resource name: the key of R.string.app_name is "app_name".
 */
object TranslationCodes {
    fun getCommonCode(resId: Int): String? = try {
        LanvaVexApplication.instance.getBaseResources().getResourceEntryName(resId)
    } catch (e: Resources.NotFoundException) {
        null
    }
}
