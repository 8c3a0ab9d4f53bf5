/*
 * Lets presenters drive feedback without knowing the concrete screen; BaseActivity and
 * BaseFragment offer members that match these.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.WenshuApplication

/** What every presenter's view offers: the loading indicator, toasts and the application. */
interface BaseView {
    val baseApplication: WenshuApplication
    fun showLoading(s: String?)
    fun hideLoading()
    fun showToast(s: String?)
}
