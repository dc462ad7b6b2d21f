/*
 * Hosts a paged slideshow of entries passed in through the launching Intent, with dot indicators,
 * an optional logo, and Next and Skip buttons. Next clicks are split into two relays by whether
 * the pager is on its last page. The first relay advances the pager. The second joins Skip clicks
 * in a merged stream that picks a follow-up screen from the auth mode and the agreementScreen
 * flag, starts it and finishes this activity. All subscriptions are added to createDisposable.
 */
package online.lanvavex.app.slideshow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.PasswordLoginActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.utils.loggedClicks

class SlideshowActivity: BaseLanvavexActivity() {
    companion object {
        const val KEY_ENTRY_DATA = "entryData"
        const val KEY_AUTH = "auth"

        /**
         * Both extras are stored as Serializable values, and auth defaults to null, which makes
         * the final step route to MapActivity.
         */
        fun newIntent(entryData: SlideshowDataManager.EntryData, auth: AuthMode? = null): Intent {
            val intent = Intent(LanvaVexApplication.instance, SlideshowActivity::class.java)
            intent.putExtra(KEY_ENTRY_DATA, entryData)
            intent.putExtra(KEY_AUTH, auth)
            return intent
        }

        /**
         * Onboarding passes no auth mode, so leaving this slideshow opens MapActivity.
         */
        fun showOnboarding(context: Context) {
            context.startActivity(
                newIntent(
                    OnboardingDataManager.entryData,
                    null
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slideshow)

        // Destructures EntryData into its first two components, and the cast throws if the extra
        // is missing or of another type.
        val (showLogo, entries) = intent.getSerializableExtra(KEY_ENTRY_DATA)
                as SlideshowDataManager.EntryData
        val auth = intent.getSerializableExtra(KEY_AUTH) as AuthMode?

        if (showLogo) {
            findViewById<ImageView>(R.id.slideshowLogo).apply {
                visibility = View.VISIBLE
                Glide.with(this)
                    .load(R.drawable.tutorial_logo)
                    .into(this)
            }
        }

        findViewById<ViewPager>(R.id.slideshowPager).apply {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int) = SlideshowFragment.newInstance(entries[position])

                override fun getCount() = entries.size
            }
        }

        findViewById<TabLayout>(R.id.slideshowDots).setupWithViewPager(findViewById<ViewPager>(R.id.slideshowPager))

        val lastPageNextRelay = PublishRelay.create<Unit>()
        val nextPageRelay = PublishRelay.create<Unit>()

        findViewById<TextView>(R.id.slideshowNext).loggedClicks()
            .subscribe { _ ->
                val slideshowPager = findViewById<ViewPager>(R.id.slideshowPager)
                // With three entries the adapter count is 3, so a click on page index 2 ends the
                // slideshow while a click on index 0 or 1 advances it.
                if (slideshowPager.currentItem == slideshowPager.adapter!!.count - 1) {
                    lastPageNextRelay.accept(Unit)
                } else {
                    nextPageRelay.accept(Unit)
                }
        }.addTo(createDisposable)

        createDisposable += nextPageRelay.subscribe {
            findViewById<ViewPager>(R.id.slideshowPager).currentItem += 1
        }

        Observable.merge(
            findViewById<TextView>(R.id.slideshowSkip).loggedClicks(),
            lastPageNextRelay
        ).subscribe { _ ->
            val targetActivity = if (auth != null && !resources.getBoolean(R.bool.agreementScreen)) {
                when (auth) {
                    AuthMode.Sms -> {
                        SmsLoginActivity::class.java
                    }
                    AuthMode.Password -> PasswordLoginActivity::class.java
                }
            } else {
                if (auth != null) {
                    PasswordLoginActivity::class.java
                } else {
                    MapActivity::class.java
                }
            }
            startActivity(Intent(this, targetActivity))
            finish()
        }.addTo(createDisposable)
    }
}
