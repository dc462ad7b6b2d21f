// Stands in for the kotlin-android-extensions synthetic views of layout activity_web_page (the compiler plugin can't be had).
package kotlinx.android.synthetic.main.activity_web_page

import android.app.Activity
import android.view.View
import online.lanvavex.app.R

val Activity.webPageBack: View get() = findViewById(R.id.webPageBack)
