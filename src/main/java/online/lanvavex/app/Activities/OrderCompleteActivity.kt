/*
 * Shows the summary screen after a rental ends. It reads the RentReport stored in the launching
 * Intent and writes distances, times and prices into the layout. It also offers ways to share a
 * promo code. The activity is the view for OrderCompletePresenter: the presenter calls back to
 * fill the summary, promo and branding sections, show the rate dialog or close, and it is
 * re-attached on every resume. The boolean resource alolanOrderComplete switches to an alternate
 * styling and promo layout. Results from a VK login that arrive in onActivityResult start a VK
 * post.
 */
package online.lanvavex.app.Activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.clicks
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError

import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.Analytics
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.PromoCodeDialogFragment
import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.VkSharingService
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.activity.RateAppDialog
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.OrderCompletePresenter
import online.lanvavex.app.presentation.view.OrderCompleteView
import online.lanvavex.app.utils.share

/**
 * Also implements RateAppInteractionListener, so the rate dialog can finish this screen through
 * onComplete.
 */
class OrderCompleteActivity :
    BaseLanvavexMvpActivity(),
    OrderCompleteView,
    RateAppDialog.RateAppInteractionListener {

    /**
     * Moxy creates or restores this presenter through providePresenter. It is used only after
     * super.onCreate has run.
     */
    @InjectPresenter
    lateinit var orderCompletePresenter: OrderCompletePresenter

    /**
     * Set only in showPromoCode. The click handler that setupBrandingData adds to the alternate
     * promo layout reads it, so showPromoCode must run before that layout can be tapped.
     */
    private lateinit var promoCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When shouldAbort reports true, onCreate returns before the layout is set, so no views or
        // listeners below are created.
        if (shouldAbort()) return
        setContentView(R.layout.activity_order_complete)

        Glide.with(this).load(R.drawable.brand_logo).into(findViewById<ImageView>(R.id.imageLogo))

        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        findViewById<Button>(R.id.buttonCloseReport).setOnClickListener {
            orderCompletePresenter.onCloseReportClick()
        }

        // The Rx click stream is kept in createDisposable, which onDestroy disposes. A tap does
        // nothing while the presenter has no user data.
        findViewById<Button>(R.id.orderCompleteShare)
            .clicks()
            .subscribe {
                val userData = orderCompletePresenter.getUserData()
                if (userData != null) {
                    showShareDialog(
                        activity = this,
                        promoCode = userData.promoCode,
                        promoUrl = Constants.getPromoUrl(resources),
                        signupBonus = orderCompletePresenter.getBranding().bonuses.signupBonus
                    )
                }
            }
            .addTo(createDisposable)

        // Alternate styling: a light background, no shadow above the close button, and accent
        // colours on that button.
        if (resources.getBoolean(R.bool.alolanOrderComplete)) {
            val background = findViewById<LinearLayout>(R.id.orderCompleteRoot)
            background.setBackgroundColor(Color.parseColor("#FAFAFA"))
            findViewById<View>(R.id.closeOrderShadow).visibility = View.GONE
            findViewById<Button>(R.id.buttonCloseReport)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<Button>(R.id.buttonCloseReport)
                .setTextColor(ContextCompat.getColor(this, R.color.colorOnAccent))
        }
        // Window.statusBarColor exists only from API 21, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        }


    }

    @ProvidePresenter
    fun providePresenter(): OrderCompletePresenter {
        // The !! makes a null presenter from the component fail here with an exception, instead of
        // failing later at the first use.
        return Injector.getInstance().provideOrderCompleteComponent().getOrderCompletePresenter()!!
    }

    /**
     * Stores the code for the alternate promo dialog. Tapping the code opens the share sheet
     * rather than a clipboard copy.
     */
    override fun showPromoCode(promoCode: String) {
        this.promoCode = promoCode
        findViewById<TextView>(R.id.textPromoCodeValue).run {
            text = promoCode
            setOnClickListener {
                copyPromoCode()
            }
        }
    }

    /**
     * Builds the same invite text as showShareDialog, but takes the promo code from the
     * presenter's user data, which may be null.
     */
    fun copyPromoCode() {
        val message = String.format(
            TranslationTable.getString(R.string.promo_invite_message),
            orderCompletePresenter.getUserData()?.promoCode,
            Constants.getPromoUrl(resources), orderCompletePresenter.getBranding().bonuses.signupBonus
        )
        share(activity = this, text = message)
    }

    override fun setupBrandingData(brandingInfo: BrandingInfo) {
        val bonuses = brandingInfo.bonuses
        if (resources.getBoolean(R.bool.alolanOrderComplete)) {
            findViewById<LinearLayout>(R.id.orderCompletePromoLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.orderCompletePromoLayoutAlolan).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    val dialog = PromoCodeDialogFragment.newInstance(promoCode)
                    dialog.show(supportFragmentManager, "promoCodeDialog")
                }
            }
        } else {
            // The instruction text is shown unless is_show_promo is true and both bonuses are 0.
            // For example, with is_show_promo true, percentForFriendsBonus 0 and signupBonus 0,
            // the promo label and the code are hidden. With signupBonus 300 they are shown.
            if (!resources.getBoolean(R.bool.is_show_promo) ||
                    bonuses.percentForFriendsBonus != 0 || bonuses.signupBonus != 0) {
                findViewById<LinearLayout>(R.id.orderCompletePromoLayoutAlolan).visibility = View.GONE
                findViewById<TextView>(R.id.textPromoCode).text = getPromoCodeText(brandingInfo)
            } else {
                findViewById<TextView>(R.id.textPromoCode).visibility = View.GONE
                findViewById<TextView>(R.id.textPromoCodeValue).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // VKSdk.onActivityResult returns true when it handled this result. Only unhandled results
        // reach super. A valid token opens the VK share dialog with the promo URL, and VK errors
        // are ignored.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, object : VKCallback<VKAccessToken> {
                override fun onResult(res: VKAccessToken) {
                    VkSharingService(this@OrderCompleteActivity)
                        .shareWithDialog(Constants.getPromoUrl(resources),
                            TranslationTable.getString(R.string.promo_post_text))
                }

                override fun onError(error: VKError) {}
            })
        ) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is attached on every resume, so its view callbacks can run again each time
        // the screen returns to the front.
        orderCompletePresenter.onAttach()
    }

    override fun onDestroy() {
        // The click subscriptions are disposed before super. The component is destroyed only when
        // the activity is really finishing, so a configuration change keeps the same presenter
        // graph.
        createDisposable.dispose()
        super.onDestroy()
        if (isFinishing) Injector.getInstance().destroyOrderCompleteComponent()
    }

    override fun showOrderSummary() {
        // Requires an Intent built by newIntent. Without the extra, the !! below throws.
        val rentReport = intent.getParcelableExtra<RentReport>(KEY_RENT_REPORT)
        val total = rentReport!!.totalInKops
        findViewById<TextView>(R.id.textMaxSumMessage).visibility = View.GONE
        findViewById<TextView>(R.id.orderCompleteTotalDistance).text =
            rentReport.totalRun.toDistance()
        findViewById<TextView>(R.id.orderCompleteTotalTime).text =
            (rentReport.driveMinutes + rentReport.parkMinutes).toTime()
        findViewById<TextView>(R.id.orderCompleteDrivePrice).text =
            rentReport.driveTotalInKops.toPrice(this)
        findViewById<TextView>(R.id.orderCompleteDriveTime).text =
            rentReport.driveMinutes.toTime()
        findViewById<TextView>(R.id.orderCompleteParkPrice).text =
            rentReport.parkTotalInKops.toPrice(this)
        findViewById<TextView>(R.id.orderCompleteParkTime).text =
            rentReport.parkMinutes.toTime()
        // A cost of zero hides the whole row. Any other value sets VISIBLE again explicitly, so a
        // row hidden by an earlier call is restored. The next two blocks follow the same rule.
        if (rentReport.overrunCost == 0) {
            findViewById<TextView>(R.id.orderCompleteOverrunLabel).visibility = View.GONE
            findViewById<TextView>(R.id.orderCompleteOverrunPrice).visibility = View.GONE
            findViewById<TextView>(R.id.orderCompleteOverrunDistance).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.orderCompleteOverrunLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteOverrunPrice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteOverrunDistance).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteOverrunPrice).text =
                rentReport.overrunCost.toPrice(this)
            findViewById<TextView>(R.id.orderCompleteOverrunDistance).text =
                rentReport.overrun.toDistance()
        }
        if (rentReport.chooseRatesCostInKops == 0) {
            findViewById<TextView>(R.id.unlockPriceLabel).visibility = View.GONE
            findViewById<TextView>(R.id.orderCompleteUnlockPrice).visibility = View.GONE
            findViewById<TextView>(R.id.orderCompleteUnlockPricePlaceholder).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.unlockPriceLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteUnlockPrice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteUnlockPricePlaceholder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteUnlockPrice).text =
                rentReport.chooseRatesCostInKops.toPrice(this)
        }
        if (rentReport.ratePacksSumInKops == 0) {
            findViewById<TextView>(R.id.ratePacksLabel).visibility = View.GONE
            findViewById<TextView>(R.id.orderCompleteRatePacks).visibility = View.GONE
            findViewById<TextView>(R.id.orderCompleteRatePacksPlaceholder).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ratePacksLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteRatePacks).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteRatePacksPlaceholder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderCompleteRatePacks).text =
                rentReport.ratePacksSumInKops.toPrice(this)
        }
        // The total comes straight from totalInKops. It is not the sum of the rows shown above.
        findViewById<TextView>(R.id.textRentTotalCost).text = total.toPrice(this)

        // Logs a numbered ride event only for trips with distance and a known rides count of 10 or
        // less. For example, ridesCount 3 logs "ride_3", and 11 logs nothing.
        if (rentReport.totalRun > 0) {
            val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData
            val ridesCount = userData?.ridesCount
            if (ridesCount != null && ridesCount <= 10) {
                val ridesCountEventName = "ride_$ridesCount"
                Injector.getInstance().provideApplicationComponent().analyticAggregator
                        .logEvent(ridesCountEventName, Bundle())
            }
        }
    }

    override fun showRateAppDialog() {
        RateAppDialog.newInstance()
            .show(supportFragmentManager, RateAppDialog.TAG)
        // Records that the rate dialog was shown from the checkout screen.
        Analytics.event(Analytics.AnalyticsEvent.marketing_ratefromchekout_call, "", 0)
    }

    override fun close() {
        finish()
    }

    /**
     * Called by RateAppDialog when the user is done with it, and closes the screen.
     */
    override fun onComplete() {
        close()
    }

    companion object {

        /**
         * Chooses one of two templates. The percent template receives the percent, the maximum
         * friends bonus and the signup bonus as plain text. The other template receives the fixed
         * friends bonus, the signup bonus and the currency, and it is parsed as HTML.
         */
        fun getPromoCodeText(brandingInfo: BrandingInfo): CharSequence {
            val bonuses = brandingInfo.bonuses

            return if (bonuses.usePercentsForFriendsBonus) {
                String.format(
                    TranslationTable.getString(R.string.promo_instruction_percent),
                    bonuses.percentForFriendsBonus, bonuses.maxFriendsBonus, bonuses.signupBonus
                )
            } else {
                Html.fromHtml(String.format(TranslationTable.getString(R.string.promo_instruction_no_percent),
                        bonuses.friendsBonus, bonuses.signupBonus, brandingInfo.currency))
            }
        }

        /**
         * Uses the application instance as the context and stores the report under
         * KEY_RENT_REPORT, which showOrderSummary reads back.
         */
        fun newIntent(rentReport: RentReport): Intent {
            val intent = Intent(LanvaVexApplication.getInstance(), OrderCompleteActivity::class.java)
            intent.putExtra(KEY_RENT_REPORT, rentReport)
            return intent
        }

        private const val KEY_RENT_REPORT = "rentReport"

        /**
         * Minutes are shown without conversion, so 75 becomes "75 min".
         */
        private fun Int.toTime() = "$this min"

        /**
         * One decimal place in the default locale, so 3.14f becomes "3.1 km".
         */
        private fun Float.toDistance(): String =
            "${String.format("%.1f", this)} km"

        /**
         * Divides kopecks by 100 and appends the branding currency. For example, 1250 becomes
         * "12.5" followed by the currency. It needs the presenter, so it is callable only after
         * creation.
         */
        private fun Int.toPrice(activity: OrderCompleteActivity): String =
            "${String.format("%.1f", this / 100.0f)} ${activity.orderCompletePresenter.getBranding().currency}"

        /**
         * Opens the system chooser with a plain-text invite built from the promo template. It
         * takes any Activity, so other screens can reuse it.
         */
        fun showShareDialog(
                activity: Activity,
                promoCode: String?,
                promoUrl: String?,
                signupBonus: Int
        ) {
            ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(String.format(
                    TranslationTable.getString(R.string.promo_invite_message),
                    promoCode, promoUrl, signupBonus))
                .startChooser()
        }
    }
}
