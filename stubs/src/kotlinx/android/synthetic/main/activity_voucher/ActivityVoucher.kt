// Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_voucher (the compiler plugin can't
// be had): the views VoucherActivity uses, looked up by id.
package kotlinx.android.synthetic.main.activity_voucher

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import online.lanvavex.app.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.voucherInputLayout: TextInputLayout get() = findViewById(R.id.voucherInputLayout)
val Activity.voucherEditText: EditText get() = findViewById(R.id.voucherEditText)
val Activity.activateVoucherButton: TextView get() = findViewById(R.id.activateVoucherButton)
val Activity.activateVoucherButtonBottom: TextView get() = findViewById(R.id.activateVoucherButtonBottom)
