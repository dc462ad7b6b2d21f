// Stand-in for the kotlin-android-extensions synthetic views of layout activity_attach_bank_card_web_view (the compiler plugin can't be had):
// each view the screen uses, looked up by id.
package kotlinx.android.synthetic.main.activity_attach_bank_card_web_view

import android.app.Activity
import online.lanvavex.app.R

val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.doneButton: android.view.View get() = findViewById(R.id.doneButton)
val Activity.cancelButton: android.view.View get() = findViewById(R.id.cancelButton)
val Activity.pageLoadingProgress: android.view.View get() = findViewById(R.id.pageLoadingProgress)
