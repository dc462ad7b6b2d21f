// Stand-in for Input Mask (com.redmadrobot:input-mask-android), which no registry serves.
// It formats a field for real by a mask such as "[000]-[000]-[000]": inside square brackets '0' or '9' takes a
// digit, 'A' or 'a' a letter and any other character a letter or digit; characters outside brackets are put in
// by the mask and left out of the extracted value. Input that doesn't fit is dropped. With autocomplete the
// mask's next fixed characters are added as soon as the text before them is complete (not while deleting).
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class MaskedTextChangedListener(
    format: String,
    private val autocomplete: Boolean,
    private val field: EditText,
    private val listener: TextWatcher?,
    private val valueListener: ValueListener?
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String)
    }

    /** Each position of the mask: its character, and whether it takes input (true) or is fixed (false). */
    private val slots = ArrayList<Pair<Char, Boolean>>().apply {
        var inBrackets = false
        format.forEach { c ->
            when (c) {
                '[' -> inBrackets = true
                ']' -> inBrackets = false
                else -> add(c to inBrackets)
            }
        }
    }
    private var deleting = false
    private var formatting = false

    /** The mask as a hint: '0' where a digit goes, 'a' for a letter, '-' for either, fixed characters as they are. */
    fun placeholder(): String = slots.joinToString("") { (c, input) ->
        when {
            !input -> c.toString()
            c == '0' || c == '9' -> "0"
            c == 'A' || c == 'a' -> "a"
            else -> "-"
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        deleting = after < count
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        listener?.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(edit: Editable) {
        if (formatting) return
        val (text, value, filled) = apply(edit, autocomplete && !deleting)
        if (text != edit.toString()) {
            formatting = true
            edit.replace(0, edit.length, text)
            formatting = false
            field.setSelection(text.length)
        }
        valueListener?.onTextChanged(filled, value)
        listener?.afterTextChanged(edit)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus && autocomplete) {
            val text = apply(field.text, true).first
            if (text != field.text.toString()) {
                field.setText(text)
                field.setSelection(text.length)
            }
        }
    }

    /** The formatted text, the value typed into the mask's input positions, and whether all of them are filled. */
    private fun apply(input: CharSequence, complete: Boolean): Triple<String, String, Boolean> {
        val text = StringBuilder()
        val value = StringBuilder()
        var i = 0
        for ((c, takesInput) in slots) {
            if (takesInput) {
                while (i < input.length && !fits(c, input[i])) i++
                if (i == input.length) break
                text.append(input[i])
                value.append(input[i++])
            } else {
                if (i == input.length && !complete) break
                if (i < input.length && input[i] == c) i++
                text.append(c)
            }
        }
        return Triple(text.toString(), value.toString(), value.length == slots.count { it.second })
    }

    private fun fits(maskChar: Char, c: Char) = when (maskChar) {
        '0', '9' -> c.isDigit()
        'A', 'a' -> c.isLetter()
        else -> c.isLetterOrDigit()
    }
}
