/*
 * Hosts WebPageDialogFragment full-screen for the URL that newIntent stores in the intent. The
 * activity finishes either from its own back button or when the fragment calls the callback it was
 * created with.
 */
package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_web_page.*
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.WebPageDialog.WebPageDialogFragment

class WebPageActivity : BaseLanvavexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)

        // Both the intent and the extra are required, so starting this activity without
        // newIntent's KEY_URL throws here.
        val url = intent!!.getStringExtra(KEY_URL)!!
        webPageBack.setOnClickListener {
            finish()
        }

        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentById(R.id.webPageFrame)
        // The fragment is added only when the frame is empty, so a fragment restored after
        // recreation is kept instead of being stacked with a duplicate.
        if (fragment == null) {
            fragmentManager.beginTransaction().add(R.id.webPageFrame, WebPageDialogFragment.newInstance(url) { finish() }).commit()
        }
    }

    companion object {

        private const val KEY_URL = "url"

        fun newIntent(url: String): Intent {
            return Intent(LanvaVexApplication.getInstance(), WebPageActivity::class.java).apply {
                putExtra(KEY_URL, url)
            }
        }
    }
}
