// Stands in for the kotlin-android-extensions synthetic views of layout activity_qr (the compiler plugin can't be had).
package kotlinx.android.synthetic.main.activity_qr

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import online.lanvavex.app.R

val Activity.qrLight: View get() = findViewById(R.id.qrLight)
val Activity.qrClose: View get() = findViewById(R.id.qrClose)
val Activity.qrManual: View get() = findViewById(R.id.qrManual)
val Activity.qrCodeEditText: EditText get() = findViewById(R.id.qrCodeEditText)
val Activity.qrScannerLayout: RelativeLayout get() = findViewById(R.id.qrScannerLayout)
val Activity.manualEnterLayout: View get() = findViewById(R.id.manualEnterLayout)
