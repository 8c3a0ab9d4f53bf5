/*
 * One builder holds the text, and start marks where the last appended piece begins; every style
 * call spans from there to the current end. Appending moves the mark, so a style must follow its
 * piece, and several styles may stack on one piece.
 */
package com.seltalia.joypark.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.seltalia.joypark.WenshuApplication

/**
 * Builds styled text piece by piece: each style call applies to the piece appended just before it.
 * Made [with] a TextView, [create] also puts the text there and makes its clickable parts work.
 */
class SpanUtils(private val textView: TextView? = null) {
    private val builder = SpannableStringBuilder()
    /**
     * This is 0 before any append; a style then covers nothing, since the builder is still empty.
     */
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    /** Appends an image, aligned as [align] says (an [ImageSpan] ALIGN_ constant). */
    fun appendImage(@DrawableRes resId: Int, align: Int = ImageSpan.ALIGN_BOTTOM): SpanUtils {
        // Without a TextView, the application context loads the drawable.
        val context = textView?.context ?: WenshuApplication.getContext()
        // The space is the one character the image span draws over; without it the span would be
        // empty and skipped.
        append(" ")
        setSpan(ImageSpan(context, resId, align))
        return this
    }

    /** Applies [span] (for example a [ClickableSpan]) to the last piece. */
    fun appendSpan(span: Any): SpanUtils = setSpan(span)

    fun setForegroundColor(color: Int): SpanUtils = setSpan(ForegroundColorSpan(color))

    /** The text size of the last piece, in pixels. */
    fun setFontSize(px: Int): SpanUtils = setSpan(AbsoluteSizeSpan(px))

    fun setBold(): SpanUtils = setSpan(StyleSpan(Typeface.BOLD))

    fun create(): SpannableStringBuilder {
        textView?.let {
            it.text = builder
            // Clickable spans only receive taps through LinkMovementMethod. It is set only when
            // one exists, so plain text keeps the view's default.
            if (builder.getSpans(0, builder.length, ClickableSpan::class.java).isNotEmpty()) {
                it.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        return builder
    }

    private fun setSpan(span: Any): SpanUtils {
        // An empty last piece gets no span, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge outside it. After append("ab") then append("cd"), start is 2, so a colour covers
        // only "cd".
        if (start < builder.length) builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
