/*
 * Attaches each presenter to a RecordingView, runs one of its jobs against the backend from
 * ServerTest and checks what the view received. RecordingView files every callback under its name
 * in one map, so await polls until a name appears and returns its last argument. Tests first set
 * up the server-side user through signIn or a device login, so replies carry known balances and
 * counters. The last two tests check that a server error and a stopped server both reach the view
 * as a toast.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BannerBean
import com.seltalia.joypark.mvp.model.ClickTurnBean
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.StationDrainageBean
import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.model.WithdrawBean
import com.seltalia.joypark.mvp.view.HomeView
import com.seltalia.joypark.mvp.view.MineView
import com.seltalia.joypark.mvp.view.ShareView
import com.seltalia.joypark.mvp.view.StationView
import com.seltalia.joypark.mvp.view.TurnView
import com.seltalia.joypark.mvp.view.WithdrawView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each presenter job runs through ApiManager against the backend stand-in on a loopback port. */
@RunWith(RobolectricTestRunner::class)
class PresenterJobsTest : ServerTest() {
    /**
     * One view per test, shared by every presenter that test attaches.
     */
    private val screen = RecordingView()

    /**
     * Generic so any presenter whose view type RecordingView satisfies can be attached inline and
     * still returned as its own type.
     */
    private fun <P : BasePresenter<in RecordingView>> P.attached(): P = apply { attachView(screen) }

    /**
     * Presence of the key is what counts, so a callback that ran with no argument ends the wait
     * and yields null.
     */
    private fun await(call: String): Any? {
        until(call) { call in screen.got }
        return screen.got[call]
    }

    @Test
    fun deviceLoginCreatesTheUserThenLoadsItsInfoAndReportsTheDevice() {
        // No user is signed in, so the device login makes the backend create one.
        UserPresenter().attached().loginByDevice()
        val info = await("showMyInfo") as MyInfo
        // single() fails unless exactly one user was created.
        val user = backend.users.single()
        assertEquals(user.token, UserManager.getInstance().token)
        assertEquals(12, info.autoList!!.size)
        // The device report comes after the info and on its own, so it is polled.
        until("device report") { user.deviceInfo.isNotEmpty() }
        assertEquals("android", user.deviceInfo["os"])
    }

    @Test
    fun myInfoShowsTheBalances() {
        signIn(null).apply { coin = 1234; diamonds = 3; signedDays = 9 }
        MainPresenter().attached().fetchMyInfo()
        val info = await("showMyInfo") as MyInfo
        assertEquals(1234, info.userMsg.coin)
        assertEquals(3, info.userMsg.diamonds)
        // complete carries the signed-day count, 9.
        assertEquals(9, info.complete)
    }

    @Test
    fun taskMessagesCarryTheVideosLeftAndTheNewcomerRewardOnce() {
        // Four videos watched leaves 6 GROMORE videos, a daily limit of 10.
        signIn(null).videosToday = 4
        HomePresenter().attached().loadUserTask()
        val first = await("showUserTask") as UserTaskMsgBean
        assertEquals(6, first.vedioRules!!.GROMORE_VEDIO!!.surplus)
        // The first task load carries the newcomer reward of 1000 coins.
        assertEquals(1000, first.userMsg!!.showCoinObj!!.coin)
        assertEquals("100002", first.gromoreAdcodes!!.gromoreAdcodes_main!!.groVideo)
        // Clearing the map makes the next await wait for the new reply rather than return the
        // first one.
        screen.got.clear()
        TaskPresenter().attached().loadTaskMessages()
        // A second load, through another presenter, no longer carries the reward.
        assertEquals(null, (await("showUserTask") as UserTaskMsgBean).userMsg!!.showCoinObj)
    }

    @Test
    fun turntableShowsTheSpinsLeftAndThePrizes() {
        signIn(null).spinsToday = 3
        TaskPresenter().attached().loadTurntable()
        val turn = await("showTurn") as TurnBean
        // Three spins used leaves 7, a daily limit of 10.
        assertEquals(7, turn.surplus)
        assertEquals("coin_100", turn.bottoms[0].toOtherKey)
        assertTrue(turn.progressBar.isShowBar)
    }

    @Test
    fun withdrawPageOffersTheTiersTheBalanceCovers() {
        signIn(null).apply { coin = 12000; diamonds = 1 }
        WithdrawPresenter().attached().loadWithdraw()
        val page = await("showWithdraw") as WithdrawBean
        assertEquals(12000, page.coin)
        // 12000 coins with 1 diamond cover only the first of the three tiers.
        assertEquals(listOf(true, false, false), page.list!!.map { it.status })
    }

    @Test
    fun smsLoginBindsTheMobileToTheDeviceUser() {
        val presenter = LoginPresenter().attached()
        presenter.sendSmsCode("13800000000")
        // hideLoading marks the SMS request as done, so the code is now in backend.smsCodes.
        await("hideLoading")
        presenter.loginBySms("13800000000", backend.smsCodes.getValue("13800000000"))
        // onDismiss marks the end of the login.
        await("onDismiss")
        assertEquals("13800000000", UserManager.getInstance().mobile)
        // There is still one user: the mobile is bound to the device user, not to a new one.
        assertEquals("13800000000", backend.users.single().mobile)
    }

    @Test
    fun aNonSuccessStatusShowsTheServerMessage() {
        // A two-digit number is refused by the server, and its message reaches the view unchanged
        // as a toast.
        LoginPresenter().attached().sendSmsCode("12")
        assertEquals("请输入正确的手机号", await("showToast"))
    }

    @Test
    fun aServerThatIsDownEndsTheLoadWithAMessage() {
        signIn(null)
        // The server is stopped before the request, so the call cannot connect.
        backend.stop()
        MainPresenter().attached().fetchMyInfo()
        await("onTaskComplete")
        // The load still completes, and a non-empty toast explains the failure.
        assertTrue((screen.got["showToast"] as String).isNotEmpty())
    }
}

/** A view that records what each presenter hands it, by callback name. */
class RecordingView : StationView, MineView, HomeView, TurnView, WithdrawView, ShareView {
    /**
     * Holds the last argument per callback name; callbacks without one store null, so waits test
     * for the key.
     */
    val got = HashMap<String, Any?>()
    override val baseApplication get() = RuntimeEnvironment.getApplication() as WenshuApplication
    override fun showLoading(s: String?) { got["showLoading"] = s }
    override fun hideLoading() { got["hideLoading"] = null }
    override fun showToast(s: String?) { got["showToast"] = s }
    override fun showStationDrainage(bean: StationDrainageBean?) { got["showStationDrainage"] = bean }
    override fun showUserTask(bean: UserTaskMsgBean) { got["showUserTask"] = bean }
    override fun onRefresh() { got["onRefresh"] = null }
    override fun showMyInfo(bean: MyInfo?) { got["showMyInfo"] = bean }
    override fun onTaskComplete() { got["onTaskComplete"] = null }
    override fun showBanner(bean: BannerBean?) { got["showBanner"] = bean }
    override fun showMainVideo(bean: MainVideoMsgBean) { got["showMainVideo"] = bean }
    override fun showHomeRunningMsg(bean: HomeRuningMsgBean) { got["showHomeRunningMsg"] = bean }
    override fun onEmpty() { got["onEmpty"] = null }
    override fun onLoadFailed() { got["onLoadFailed"] = null }
    override fun onRefreshComplete() { got["onRefreshComplete"] = null }
    override fun showTurn(bean: TurnBean) { got["showTurn"] = bean }
    override fun showClickTurn(bean: ClickTurnBean?) { got["showClickTurn"] = bean }
    override fun showWithdraw(bean: WithdrawBean) { got["showWithdraw"] = bean }
    /**
     * Only the share path is recorded for the share dialog.
     */
    override fun showShareDialog(shareTitle: String, shareContent: String, sharePath: String) { got["showShareDialog"] = sharePath }
    override fun onDismiss() { got["onDismiss"] = null }
}
