/*
 * Every call goes through the shared ApiService: withdraw handles its reply itself, while the
 * other calls go through send.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.view.CoinMsgView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The award screen's calls: award and high-task reports, the balance, and the withdrawal it
 * confirms.
 */
class AwardPresenter : BasePresenter<CoinMsgView>() {

    /**
     * params are sent to the server exactly as given.
     */
    fun reportAward(params: HashMap<String, Any>) = send(apiService.reportAward(params))

    /** step "1" the trial is done, "3" the app was installed, "0" the task went wrong. */
    fun reportHighActivity(step: String, carrierType: String) =
        send(apiService.reportHighActivity(hashMapOf<String, Any>("step" to step, "carrierType" to carrierType)))

    fun loadUserTaskMsg() = send(apiService.coinMsg) { showCoinMsg(it) }

    /** type 4 is a sign-in milestone, 6 a withdraw-page tier. */
    fun withdraw(unitId: String?, type: Int) {
        // Every reply path below that still has a view clears this loading state.
        view.showLoading("")
        // A null unitId is sent as an empty string.
        val params = hashMapOf<String, Any>("unitId" to (unitId ?: ""), "type" to type)
        // The call is bound to the view's lifecycle when the view has one.
        ApiManager.request(lifecycle).call(apiService.rewardWithdraw(params), object : BaseSubscriber<BaseResponse<Any>>() {
            override fun onError(e: Throwable?) {
                // view would throw IllegalStateException once detached, so a late reply stops
                // here.
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                view.onWithdrawResult(false, e?.message)
            }

            override fun onNext(t: BaseResponse<Any>) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                // A 200 succeeds with the server's message; 601 goes to onRetry alone, with no
                // onWithdrawResult; any other status fails, for example 500 gives
                // onWithdrawResult(false, message).
                when (t.status) {
                    200 -> view.onWithdrawResult(true, t.message)
                    BIND_MOBILE -> view.onRetry()
                    else -> view.onWithdrawResult(false, t.message)
                }
            }
        })
    }

    companion object {
        /** The server's answer when a withdrawal needs a bound phone number first. */
        const val BIND_MOBILE = 601
    }
}
