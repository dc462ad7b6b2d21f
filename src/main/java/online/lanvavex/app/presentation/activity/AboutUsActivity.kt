/*
 * Shows an about screen with a back-enabled toolbar, two underlined links that open the contract
 * and privacy policy URLs, and a design credit underlined from its eighth character on. The URLs
 * come from branding JSON kept in preferences, parsed lazily into a BrandingInfo holding the first
 * owner. When the JSON is missing, empty or fails to parse, both links pass a null URL to
 * ShowUrlService.
 */
package online.lanvavex.app.presentation.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlinx.android.synthetic.main.activity_about_us.*
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.DataModels.brandinginfo.Owner
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService

class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setSupportActionBar(toolBar)
        supportActionBar?.let {
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            // Whether the title shows is taken from a boolean resource rather than fixed here.
            it.setDisplayShowTitleEnabled(resources.getBoolean(R.bool.showToolbarTitle))
        }

        // Assigning paintFlags replaces every flag the view had with the underline flag alone.
        textContract.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // The first tap reads brandingInfo, which parses the JSON; later taps reuse that result.
        textContract.setOnClickListener { view ->
            ShowUrlService.showUrl(this, brandingInfo?.links?.contractUrl)
        }

        textPrivacyPolicy.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        textPrivacyPolicy.setOnClickListener { view ->
            ShowUrlService.showUrl(this, brandingInfo?.links?.privacyPolicyUrl)
        }

        // Underline design name
        val string = SpannableString(textDesign.text)
        // The span starts at index 7, so the text needs at least seven characters or setSpan
        // throws.
        string.setSpan(UnderlineSpan(), 7, string.length, 0)
        textDesign.text = string
    }

    private val brandingInfo: BrandingInfo? by lazy {
        val json = trekContext.prefProvider.brandingInfoJson
        if (json.isNullOrEmpty()) {
            null
        } else {
            try {
                // Keys are matched whatever their case; string values, URLs included, are kept
                // as stored.
                val list: List<Owner> = jacksonObjectMapper().configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true).readValue(
                    json,
                    object : TypeReference<List<Owner>>() {}
                )
                // Only the first owner is kept. An empty list throws here and ends in the catch,
                // giving null. _id gets the JSON as stored.
                BrandingInfo()._id(json).owner(list[0])
            } catch (ex: Exception) {
                // The failure is logged and the property settles on null, so the parse is not
                // retried.
                trekContext.analyticsAggregator.logException(ex)
                null
            }
        }
    }
}
