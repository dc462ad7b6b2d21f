/*
 * Each edit to the field is reformatted as a phone number by feeding its digits again to
 * libphonenumber's as-you-type formatter. The formatted text replaces the field's content and is
 * passed to the listener.
 */
package online.lanvavex.app.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Formats an international number as it is typed ("+79990000001" shows as "+7 999 000-00-01")
 * and reports each change.
 */
class PhoneNumberTextWatcher(private val editText: EditText, private val listener: ChangeListener) : TextWatcher {
    /**
     * s.replace fires afterTextChanged again; this flag makes that nested call return before it
     * formats or notifies. The listener therefore hears each user edit only once.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        formatting = true
        // A fresh formatter for the device locale's country starts from empty, so the whole text
        // is fed again each time.
        val formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().country)
        var formatted = ""
        // Only digits and a leading '+' are fed in, and formatted keeps the last output. "+7999"
        // goes in as '+','7','9','9','9'. An empty field leaves formatted as "".
        s.filterIndexed { i, c -> c.isDigit() || (c == '+' && i == 0) }.forEach { formatted = formatter.inputDigit(it) }
        if (formatted != s.toString()) {
            s.replace(0, s.length, formatted)
            // After the replace, the cursor moves to the end of the formatted text.
            editText.setSelection(editText.text.length)
        }
        formatting = false
        listener.onChanged(s.toString())
    }

    fun interface ChangeListener {
        fun onChanged(currentText: String)
    }
}
