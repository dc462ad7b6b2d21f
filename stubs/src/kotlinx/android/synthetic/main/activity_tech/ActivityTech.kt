// Stands in for the kotlin-android-extensions synthetic views of layout activity_tech (the compiler plugin can't be had).
package kotlinx.android.synthetic.main.activity_tech

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import online.lanvavex.app.R

/**
 * Each access calls findViewById again, unlike the Kotlin Android Extensions plugin, which caches
 * found views per activity.
 */
val Activity.textServerUrl: EditText get() = findViewById(R.id.textServerUrl)
val Activity.serverUrlsRadioGroup: RadioGroup get() = findViewById(R.id.serverUrlsRadioGroup)
val Activity.radioServerUrlLocal: RadioButton get() = findViewById(R.id.radioServerUrlLocal)
val Activity.radioServerUrlTestLanvaVex: RadioButton get() = findViewById(R.id.radioServerUrlTestLanvaVex)
val Activity.textNextAppTargetName: EditText get() = findViewById(R.id.textNextAppTargetName)
val Activity.betaFunctionsSwitch: Switch get() = findViewById(R.id.betaFunctionsSwitch)
val Activity.translationCodesSwitch: Switch get() = findViewById(R.id.translationCodesSwitch)
val Activity.techCopyMarketingInfo: Button get() = findViewById(R.id.techCopyMarketingInfo)
val Activity.techModeSwitch: Switch get() = findViewById(R.id.techModeSwitch)
val Activity.apply: Button get() = findViewById(R.id.apply)
