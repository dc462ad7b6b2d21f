/*
 * Shows a first-run slider of splash images and, once the user taps continue on the last slide,
 * clears the first-run flag and opens the login screen matching the auth mode. Callers build the
 * launching intent with newIntent, which stores the AuthMode that onCreate reads back. The page
 * listener compares the selected position with the slide count to show or hide the continue
 * button.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.chabbal.slidingdotsplash.SlidingSplashView
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.SmsLoginActivity

class FirstOpenActivity : BaseLanvavexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (shouldAbort()) return

        setContentView(R.layout.first_open_activity)

        // An intent built without newIntent has no KEY_AUTH extra, and the cast then throws.
        val authMode = intent.getSerializableExtra(KEY_AUTH) as AuthMode
        // The slide count is the length of the img_id_arr resource array, so it has to match the
        // slides the splash view shows.
        val imgCount = resources.getIntArray(R.array.img_id_arr).size


        val slider = findViewById<SlidingSplashView>(R.id.splash)
        slider.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The continue button is only shown on the last page
            override fun onPageSelected(position: Int) {
                val contButton = findViewById<TextView>(R.id.contButton)
                // With 4 slides, only position 3 shows the button.
                contButton.visibility = if(position == imgCount - 1) View.VISIBLE else View.GONE
            }
        })

        findViewById<TextView>(R.id.contButton).setOnClickListener {

            Preferences.firstRun = false

            // Because this when is used as a value, the compiler requires it to cover every
            // AuthMode.
            val destination = when (authMode) {
                AuthMode.Password -> {
                    PasswordLoginActivity::class.java
                }
                AuthMode.Sms -> {
                    SmsLoginActivity::class.java
                }
            }



            startActivity(Intent(this@FirstOpenActivity, destination))
            // Finishing removes this screen, so Back does not return to the slider.
            finish()
        }
    }

    companion object {

        private const val KEY_AUTH = "auth"

        fun newIntent(authMode: AuthMode): Intent = Intent(LanvaVexApplication.instance, FirstOpenActivity::class.java).apply {
            putExtra(KEY_AUTH, authMode)
        }
    }
}
