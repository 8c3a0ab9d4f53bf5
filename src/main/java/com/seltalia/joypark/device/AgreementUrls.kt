/*
 * Builds the agreement page addresses from the server base.
 */
package com.seltalia.joypark.device

import com.seltalia.joypark.manager.ApiManager

/** The agreement pages, which the app's server hosts (at ApiManager.serverUrl). */
object AgreementUrls {
    /**
     * page("privacy") appends agreement/privacy.html to serverUrl, so serverUrl needs its trailing
     * slash.
     */
    private fun page(name: String) = ApiManager.serverUrl + "agreement/$name.html"

    /** The user registration (service) agreement. */
    fun registerUrl(): String = page("register")

    fun privacyUrl(): String = page("privacy")
}
