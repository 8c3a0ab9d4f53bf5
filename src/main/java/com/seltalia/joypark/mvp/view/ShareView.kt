/*
 * Declares a share-dialog callback that takes title, content and path strings, plus onDismiss.
 */
package com.seltalia.joypark.mvp.view

interface ShareView: BaseView {

    fun showShareDialog(
        shareTitle: String,
        shareContent: String,
        sharePath: String
    )

    fun onDismiss()
}
