/*
 * Declares three callbacks: one taking a CpdBean, one taking the DataBean nested in CpdModelBean,
 * and onCpdComplete.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.CpdBean
import com.seltalia.joypark.mvp.model.CpdModelBean

/**
 * showCpdModel takes only the nested DataBean.
 */
interface CpdView : BaseView {
    fun showCpdInfo(bean: CpdBean)
    fun showCpdModel(bean: CpdModelBean.DataBean)
    fun onCpdComplete()
}
