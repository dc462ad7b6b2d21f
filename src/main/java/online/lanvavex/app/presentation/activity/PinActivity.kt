/*
 * Shows the PIN from the "pin" extra on a PinDigits widget. The OK button finishes with RESULT_OK;
 * leaving any other way keeps the activity's default canceled result.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button

import com.arellomobile.mvp.MvpAppCompatActivity

import online.lanvavex.app.R
import online.lanvavex.app.widgets.PinDigits

class PinActivity : MvpAppCompatActivity() {
        companion object {
            const val PIN_ARG = "pin"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_pin)
        findViewById<Button>(R.id.pinOkButton).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<PinDigits>(R.id.pinDigits).setPin(intent.getStringExtra(PIN_ARG))
    }

}
