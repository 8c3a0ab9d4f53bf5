/*
 * Extends BaseView with one no-argument callback, onDataLoaded, that carries no data.
 */
package com.seltalia.joypark.mvp.view

interface SimpleView: BaseView {
    fun onDataLoaded()
}
