/*
 * Opens screens of the next app in NextAppActivity by URL. Each goTo helper passes a fixed
 * relative path, some with a query built from carId, and showUrl resolves it against the
 * configured nextAppUrl. Nothing opens when nextAppUrl or the path is null or empty, and any
 * exception while resolving or starting the activity is logged and swallowed.
 */
package online.lanvavex.app

import android.content.Context
import android.content.Intent
import android.util.Log
import online.lanvavex.app.presentation.di.Injector

object NextApp {
  @JvmStatic
  fun showUrl(context: Context, url: String?) {
    try {
      val configRepository = Injector.getInstance().provideConfigComponent().configRepository
      val nextAppUrl = configRepository.nextAppUrl
      if (nextAppUrl.isNullOrEmpty()) return
      if (url.isNullOrEmpty()) return

      val intent = Intent(context, NextAppActivity::class.java)

      // Relative paths are resolved against the configured next-app base url
      var targetPath = url!!
      if (!targetPath.lowercase().startsWith("http://") && !targetPath.lowercase().startsWith("https://")) targetPath = configRepository.nextAppUrl + targetPath
      intent.putExtra("url", targetPath)

      context.startActivity(intent)
    } catch (e: Exception) {
      Log.e(Constants.Tag, e.toString())
    }
  }

  @JvmStatic
  fun goToPurchaseBonuses(context: Context) = showUrl(context, "purchase-bonuses")
  @JvmStatic
  fun goToProfile(context: Context) = showUrl(context, "profile")
  @JvmStatic
  fun goToPaymentMethods(context: Context) = showUrl(context, "payment-methods")
  /**
   * carId goes into the query as is, without URL encoding.
   */
  @JvmStatic
  fun goToTechnicianViewOrganizations(context: Context, carId: String) = showUrl(context, "technician-car-organizations?carId=$carId")
  @JvmStatic
  fun goToMyRides(context: Context) = showUrl(context, "my-rides")
  @JvmStatic
  fun goToPromoScreen(context: Context) = showUrl(context, "promo-code")
  @JvmStatic
  fun goToCatalogScreen(context: Context) = showUrl(context, "catalog")
  @JvmStatic
  fun goToSignUpChatScreen(context: Context) = showUrl(context, "signup")

  @JvmStatic
  fun goToInspect(context: Context, carId: String) = showUrl(context,  "inspect?carId=$carId&mode=Inspection")
}
