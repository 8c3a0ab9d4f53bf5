/*
 * The name shadows kotlin.Throwable inside this package, hence the full name on cause; the
 * negative codes cannot collide with HTTP statuses.
 */
package com.seltalia.library.net.neterror

/**
 * A failed server call as the subscribers see it: [code] is the HTTP status of a non-2xx reply, or
 * [NETWORK_ERROR] / [PARSE_ERROR] when no usable reply came; [message] is the text for the user.
 */
class Throwable(val code: Int, message: String?, cause: kotlin.Throwable? = null) : Exception(message, cause) {
    companion object {
        const val NETWORK_ERROR = -1
        const val PARSE_ERROR = -2
    }
}
