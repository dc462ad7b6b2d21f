/*
 * Holds request codes, shared mutable flags and helpers that build server URLs. The URL helpers
 * fetch the base URL through Injector on every call, so they follow the current configuration
 * rather than a value captured earlier; getServerUrl reads it from the session component,
 * getPromoUrl from the config component.
 */
package online.lanvavex.app

import android.content.res.Resources
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.presentation.di.Injector

object Constants {
  const val REQUEST_CODE_PIN_ACTIVITY = 111
  const val REQUEST_ATTACH_BANK_CARD_CODE = 888
  const val RESULT_ATTACH_BANK_CARD_CANCEL_CODE = 999
  const val Tag = "lanvavex"

  var isRefreshZone = false
  @JvmField
  var isUseRegionSelection = false
  @JvmField
  var countries: List<Country> = listOf()

  @JvmField
  var baseUrl = "";

  @JvmStatic
  fun getServerUrl(): String {
    return Injector.getInstance().provideSessionComponent().configRepository.baseUrl
  }

  /**
   * Plain concatenation: image id 42 yields <server>/CarModel/Image/42.
   */
  fun getImageUrl(imageId: String): String = getServerUrl() + "/CarModel/Image/" + imageId

  @JvmStatic
  fun getPromoUrl(resources: Resources): String {
    val baseUrl = Injector.getInstance().provideConfigComponent().configRepository.baseUrl;
    val sessionComponent = Injector.getInstance().provideSessionComponent()
    val userData: UserData? = sessionComponent.sessionRepository.userData
    // Falls back to the sign-up page when no invite link is translated
    val value = TranslationTable.getString(R.string.invite_link)?.takeIf { it.isNotEmpty() } ?: "$baseUrl/sign-up"

    // Picks the separator from the link itself: .../sign-up becomes .../sign-up?promo=CODE, while
    // .../join?ref=x becomes .../join?ref=x&promo=CODE. Needs session user data to be present.
    val url = StringBuilder()
        .append(value)
        .append(if (value.contains("?")) "&" else "?")
        .append("promo=").append(userData!!.promoCode)

    return url.toString()
  }

  @JvmStatic
  fun getPasswordRestoreUrl(): String {
    val baseUrl = Constants.getServerUrl()

    return StringBuilder()
        .append(baseUrl)
        .append("/Content/profile/index.html#/passwordrestore")
        .toString()
  }
}
