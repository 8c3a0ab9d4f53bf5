/*
 * toByteArray defaults to UTF-8, and %02x writes every byte, negative ones included, as two
 * digits, so the 16 digest bytes give 32 characters.
 */
package com.seltalia.joypark.utils.encrypt

import java.security.MessageDigest

object TokenSigner {
    /** The MD5 digest of [text] (UTF-8) as 32 lower-case hex digits. */
    @JvmStatic
    fun GetMD5Code(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
