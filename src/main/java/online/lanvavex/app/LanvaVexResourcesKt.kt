/*
 * Resources subclass that answers string and text lookups from TranslationTable instead of the
 * packaged string values, while string and text arrays still come from the packaged resources.
 * Formatting is applied to the translated string.
 */
package online.lanvavex.app

import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

class LanvaVexResourcesKt(assets: AssetManager?, metrics: DisplayMetrics?, config: Configuration?) : Resources(assets, metrics, config) {
  override fun getText(@StringRes id: Int, def: CharSequence?): CharSequence {
    val res = TranslationTable.getString(id)

    // The default is used only when the translation is null or empty; otherwise the translation
    // wins.
    return if (TextUtils.isEmpty(res) && def != null) def.toString() else res

  }

  @Throws(NotFoundException::class)
  override fun getString(@StringRes id: Int): String  = TranslationTable.getString(id)

  @Throws(NotFoundException::class)
  override fun getString(@StringRes id: Int, vararg formatArgs: Any?): String  {
    val str = TranslationTable.getString(id)
    // If the translated format doesn't match the arguments, the error is logged and the
    // unformatted string is returned with its placeholders intact.
    return try  {
      String.format(str, *formatArgs)
    } catch (e: Exception) {
      Log.e(Constants.Tag, e.message!!)
      str
    }
  }

  /**
   * Arrays have no translation keys: array lookups yield the packaged items.
   */
  @Throws(NotFoundException::class)
  override fun getStringArray(@ArrayRes id: Int): Array<String> = super.getStringArray(id)

  @Throws(NotFoundException::class)
  override fun getText(@StringRes id: Int): CharSequence = TranslationTable.getString(id)

  @Throws(NotFoundException::class)
  override fun getTextArray(@ArrayRes id: Int): Array<CharSequence> = super.getTextArray(id)
}
