// Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_about_us (the compiler plugin can't
// be had): the views AboutUsActivity uses, looked up by id.
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import online.lanvavex.app.R

val Activity.toolBar: Toolbar get() = findViewById(R.id.toolBar)
val Activity.textContract: TextView get() = findViewById(R.id.textContract)
val Activity.textPrivacyPolicy: TextView get() = findViewById(R.id.textPrivacyPolicy)
val Activity.textDesign: TextView get() = findViewById(R.id.textDesign)
