/*
 * Fetches the sign-in state; a 200 reply goes to SignView.showSignMsg.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.mvp.view.SignView

class SignPresenter : BasePresenter<SignView>() {

    fun loadSignMsg() = send(apiService.signMsg) { showSignMsg(it) }
}
