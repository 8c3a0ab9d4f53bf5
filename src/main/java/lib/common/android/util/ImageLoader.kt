/*
 * A null context or view skips the load, and a zero id leaves out the placeholder or error image.
 * JvmOverloads gives Java callers the shorter forms.
 */
package lib.common.android.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads an image from a URL into a view with Glide, with optional placeholder and error images. */
object ImageLoader {
    @JvmStatic
    @JvmOverloads
    fun loadImage(context: Context?, url: String?, view: ImageView?, placeholder: Int = 0, error: Int = 0) {
        if (context == null || view == null) return
        var request = Glide.with(context).load(url)
        if (placeholder != 0) request = request.placeholder(placeholder)
        if (error != 0) request = request.error(error)
        request.into(view)
    }
}
