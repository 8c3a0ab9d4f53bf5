package com.seltalia.joypark.device

import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication

/** The agreement pages, which the app's server hosts (at the api_base_url setting). */
object AgreementUrls {
    private fun page(name: String) = WenshuApplication.getContext().getString(R.string.api_base_url) + "agreement/$name.html"

    /** The user registration (service) agreement. */
    fun registerUrl(): String = page("register")

    fun privacyUrl(): String = page("privacy")
}
