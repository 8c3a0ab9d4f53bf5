/*
 * attachView and detachView set and clear a single view reference, which both the view getter and
 * lifecycle read; apiService is the shared ApiManager service.
 */
package com.seltalia.joypark.login.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.ApiService
import com.seltalia.joypark.mvp.view.BaseView

/**
 * A presenter talks to its view between attachView and detachView; callbacks that arrive later
 * check [isViewDetached] first. Its calls are bound to the view's [lifecycle] when it has one.
 */
open class BasePresenter<V : BaseView> {
    private var attached: V? = null

    val view: V
        get() = attached ?: throw IllegalStateException("view is detached")

    val isViewDetached: Boolean
        get() = attached == null

    val lifecycle: Lifecycle?
        get() = (attached as? LifecycleOwner)?.lifecycle

    val apiService: ApiService
        get() = ApiManager.apiService

    fun attachView(view: V) {
        attached = view
    }

    fun detachView() {
        attached = null
    }
}
