/*
 * Helpers that set up EditText fields. One text watcher and one touch listener work together on
 * each field: the watcher regroups the digits and shows or hides the clear icon, and the touch
 * listener clears the field when the icon is tapped.
 */
package com.seltalia.joypark.utils

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat

object EditTextUtils {
    /**
     * Sets up a mobile-number field: the digits are grouped 3-4-4 with spaces as they are typed
     * ("13800000000" shows as "138 0000 0000", at most 11 digits), and while the field has text a
     * clear icon at its end empties it when tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun initClearButton(editText: EditText) {
        val clear = ContextCompat.getDrawable(editText.context, android.R.drawable.ic_menu_close_clear_cancel)
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // icon would not be drawn.
        clear?.setBounds(0, 0, clear.intrinsicWidth, clear.intrinsicHeight)
        editText.addTextChangedListener(object : TextWatcher {
            // Replacing the text calls afterTextChanged again. This flag makes that nested call
            // return at once.
            private var formatting = false

            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                // Non-digits, including the inserted spaces, are dropped, and extra digits past 11
                // are cut off. For example, pasting "138-0000-0000-9" keeps "13800000000".
                val digits = s.filter { it.isDigit() }.take(11)
                val formatted = buildString {
                    digits.forEachIndexed { i, c ->
                        if (i == 3 || i == 7) append(' ')
                        append(c)
                    }
                }
                // Text that is already formatted is left alone, which ends the loop of edits.
                if (formatted != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, formatted)
                    formatting = false
                }
                // Updated on every change, so text already in the field when this is set up gets
                // no icon until it next changes.
                editText.setCompoundDrawables(null, null, if (s.isEmpty()) null else clear, null)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        editText.setOnTouchListener { _, event ->
            val icon = editText.compoundDrawables[2]
            if (icon != null && event.action == MotionEvent.ACTION_UP &&
                event.x >= editText.width - editText.paddingRight - icon.bounds.width()
            ) {
                // Emptying the text runs the watcher, which then removes the icon.
                editText.setText("")
                true
            } else {
                false
            }
        }
    }
}
