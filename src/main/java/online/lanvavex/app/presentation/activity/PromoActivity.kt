/*
 * Shows the user's promo code and lets them share an invitation. The presenter pushes the code
 * through showPromoCode and the branding through setupBrandingData, and each of these stores its
 * value in a field. The share button, set up in onCreate, formats the message from whatever values
 * have arrived by the time it is tapped.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import online.lanvavex.app.Activities.OrderCompleteActivity
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.PromoPresenter
import online.lanvavex.app.presentation.view.PromoView
import online.lanvavex.app.utils.share

/**
 * Invite a friend (the menu's nav_promo): the user's promo code, what it gives, and sharing it.
 */
class PromoActivity : BaseLanvavexMvpActivity(), PromoView {
    @InjectPresenter
    lateinit var promoPresenter: PromoPresenter

    /**
     * Moxy builds the presenter through this method instead of constructing it itself, taking it
     * from the session component that Injector holds.
     */
    @ProvidePresenter
    fun providePromoPresenter(): PromoPresenter = Injector.getInstance().provideSessionComponent().promoPresenter

    /**
     * Both start empty or zero, so a tap before the presenter has answered shares an empty code
     * and a zero bonus.
     */
    private var promoCode = ""
    private var signupBonus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base activity says to abort, no layout is set and no listener is attached.
        if (shouldAbort()) return
        setContentView(R.layout.activity_promo)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The !! holds because setSupportActionBar was just given a toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<View>(R.id.sharePromoCodeButton).setOnClickListener {
            // The translated template must take its arguments in this order: code, promo URL, then
            // bonus.
            share(this, String.format(TranslationTable.getString(R.string.promo_invite_message),
                    promoCode, Constants.getPromoUrl(resources), signupBonus))
        }
    }

    override fun showPromoCode(promoCode: String) {
        this.promoCode = promoCode
        findViewById<TextView>(R.id.textPromoCodeValue).text = promoCode
    }

    override fun setupBrandingData(brandingInfo: BrandingInfo) {
        signupBonus = brandingInfo.bonuses.signupBonus
        findViewById<TextView>(R.id.textPromoCode).text = OrderCompleteActivity.getPromoCodeText(brandingInfo)
    }
}
