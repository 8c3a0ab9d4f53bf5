/*
 * Drives the personal page: each resume asks the presenter for the user's info, or for an
 * auto-login when no user id is stored, and the presenter answers through the MineView callbacks.
 * showMyInfo stores the info, redraws the header through refreshUserViews, then asks for banners
 * and task settings. showBanner refills bannerList and pages it into GridViews of eight inside a
 * ViewPager, and currentPage maps grid taps back to bannerList. showUserTask saves ad and scene
 * settings into shared stores, while resumes also place an express ad in the banner frame.
 */
package com.seltalia.joypark.ui.fragment

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.viewpager.widget.ViewPager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdListener
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.adapter.PromotionGridAdapter
import com.seltalia.joypark.adapter.PromotionPagerAdapter
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.login.presenter.MainPresenter
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BannerBean
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.view.MineView
import com.seltalia.joypark.ui.activitys.CoinRecordActivity
import com.seltalia.joypark.ui.activitys.CouponsRecordActivity
import com.seltalia.joypark.ui.activitys.EraseActivity
import com.seltalia.joypark.ui.activitys.FoodSubsidyActivity
import com.seltalia.joypark.ui.activitys.SettingsActivity
import com.seltalia.joypark.ui.activitys.WalkActivity
import com.seltalia.joypark.ui.activitys.WaterActivity
import com.seltalia.joypark.ui.activitys.WebActivity
import com.seltalia.joypark.ui.activitys.WithdrawActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.activitys.WxLoginActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.utils.ViewUtils
import com.seltalia.library.net.netstatus.NetUtils
import com.rd.animation.type.AnimationType
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_main_my.*
import lib.common.android.util.ImageLoader
import lib.common.app.utils.click.FastClickUtils

/**
 * Description 我的主页面
 */
class MyFragment : BaseFragment(), MineView, View.OnClickListener,
    AdapterView.OnItemClickListener,
    OnRefreshListener {

    /**
     * Latest info from the presenter; null after an empty or failed load, in which case
     * refreshUserViews redraws the header but leaves the balance texts as they were.
     */
    private var myInfo: MyInfo? = null   //我的信息
    /**
     * Handle of the running pulse on the withdraw button, kept so onPause can stop it.
     */
    private var walletAnimation: YoYo.YoYoString? = null

    /**
     * Index of the page on view; onItemClick needs it to turn a position within one grid into an
     * index in bannerList, and renderPromotionPages resets it whenever it installs a new adapter.
     */
    private var currentPage = 0

    /**
     * Created on first use; attached in onFirstVisible and detached in onDestroy, so callbacks
     * only reach this fragment in between.
     */
    private val myPresenter by lazy {
        MainPresenter()
    }
    private val userManager by lazy {
        UserManager.getInstance()
    }

    /**
     * The same list instance is passed to every PromotionGridAdapter and read by onItemClick, so
     * showBanner clears and refills it in place instead of replacing it.
     */
    private val bannerList =
        mutableListOf<BannerBean.ListBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_my
    }

    /**
     * Wires click, refresh and page listeners; called once from onFirstVisible after the presenter
     * is attached.
     */
    private fun initView() {
        srl_my.setOnRefreshListener(this)
        iv_my_setting.setOnClickListener(this)    //设置页面
        civ_my_avatar.setOnClickListener(this)
        tv_my_id.setOnClickListener(this)        //微信头像id
        iv_my_sign.setOnClickListener(this)
        // Both the withdraw container and its text take this listener and reach the same branch of
        // onClick.
        val drawCash = requireView().findViewById<RelativeLayout>(R.id.ll_my_drawcash)
        drawCash.setOnClickListener(this)
        val drawCashText = requireView().findViewById<TextView>(R.id.iv_my_drawcash)
        drawCashText.setOnClickListener(this)
        ll_my_coupons.setOnClickListener(this)/*提现记录*/
        tv_my_coin.setOnClickListener(this)      //金币记录
        // Keeps currentPage and the page indicator in step with swipes.
        vp_grid.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPage = position
                piv_grid.selection = position
            }
        })
    }

    /**
     * 按每页8个条目渲染推广入口的分页GridView
     */
    private fun renderPromotionPages(list: List<BannerBean.ListBean>,activity: Activity) {
        val inflater = LayoutInflater.from(mContext)
        // Example: 17 entries give ceil(17 / 8) = 3 pages, the last holding one entry; an empty
        // list gives 0 pages.
        val pageCount =
            Math.ceil(list.size * 1.0 / 8).toInt() //向上取整
        val pageViews = mutableListOf<View>()
        for (i in 0 until pageCount) {
            // Every page gets the whole list together with its page index i and the page size 8.
            val gridView = inflater.inflate(
                R.layout.item_fragment_main_my_promotions_gv,
                vp_grid, false
            ) as GridView
            gridView.adapter = PromotionGridAdapter(
                activity, list, i, 8
            )
            pageViews.add(gridView)
            // All pages share this fragment as item listener, which is why onItemClick adds
            // currentPage * 8 to the tapped position.
            gridView.onItemClickListener = this
        }
        // With zero or one page the indicator is hidden; with zero pages the pager is still given
        // an adapter, just an empty one.
        if (pageCount <= 1) {
            piv_grid.clearAnimation()
            piv_grid.visibility = View.GONE
        } else {
            piv_grid.visibility = View.VISIBLE
            piv_grid.count = pageCount
            piv_grid.animationType = AnimationType.THIN_WORM
        }

        // A new adapter starts on page 0, so currentPage is reset to match before it is set.
        currentPage = 0
        vp_grid.adapter = PromotionPagerAdapter(pageViews)
    }

    private fun loadBannerAd() {
        try {
            ExpressAdManager.loadExpressAd(
                object : ExpressAdListener {
                    // Skipped once the host activity is gone or finishing; otherwise the ad layout
                    // is detached from any earlier parent before being added, since a view can
                    // have only one parent.
                    override fun loadSuccess(layout: FrameLayout?) {
                        if (activity == null || activity!!.isFinishing) return
                        if (layout != null) {
                            ViewUtils.detachFromParent(layout)
                            fl_my_banner?.removeAllViews()
                            fl_my_banner?.addView(layout)
                        }
                    }

                    override fun renderSuccess(layout: FrameLayout?): Boolean {
                        if (activity == null || activity!!.isFinishing) return false
                        if (layout != null) {
                            ViewUtils.detachFromParent(layout)
                            fl_my_banner?.removeAllViews()
                            fl_my_banner?.addView(layout)
                        }
                        // Returns false whether or not the layout was added.
                        return false
                    }

                    override fun loadFail() {
                    }
                }, "CARRIER_HOME_MY"
            )
        } catch (e: Exception) {
            // Any exception while starting the load is printed and swallowed, leaving the banner
            // frame as it was.
            e.printStackTrace()
        }
    }

    /**
     * 刷新信息
     */
    private fun refreshUserViews() {
        /**
         * 微信头像 id
         */
        if (userManager.isLogin()) {   //已经登陆成功了
            // Logged in with an openid: avatar from its URL with icon_my as placeholder and error
            // image, then the name, or the masked phone when the name is empty.
            if (userManager.wxOpenid.isNotEmpty()) {   //微信头像和微信id
                ImageLoader.loadImage(
                    context,
                    userManager.avatar,
                    civ_my_avatar,
                    R.mipmap.icon_my,
                    R.mipmap.icon_my
                )
                if (userManager.wxName.isEmpty()) {
                    var phone = userManager.mobile
                    if (phone.isNotEmpty()) {

                        // Masking keeps the first 3 and last 4 characters: 12300004567 becomes
                        // 123****4567.
                        val first = phone.substring(0, 3)
                        val last = phone.substring(phone.length - 4, phone.length)
                        phone = "$first****$last"
                    }
                    tv_my_id.text = "手机:$phone"
                } else {
                    tv_my_id.text = userManager.wxName
                }
            } else {   //手机

                // Logged in without an openid: masked phone and the default avatar.
                var phone = userManager.mobile
                if (phone.isNotEmpty()) {
                    val first = phone.substring(0, 3)
                    val last = phone.substring(phone.length - 4, phone.length)
                    phone = "$first****$last"
                }
                tv_my_id.text = "手机:$phone"
                civ_my_avatar.setImageResource(R.mipmap.icon_my)
            }

        } else {       //游客
            // Guest: an id longer than 11 characters shows its last 10, so a 12-character id shows
            // characters 3 to 12; shorter ids are not shown.
            val userId = userManager.userId
            if (userId.length > 11) {
                val text = userId.substring(userId.length - 10)
                tv_my_id.text = "游客$text 去登录"
            } else {
                tv_my_id.text = "游客 去登录"
            }
            civ_my_avatar.setImageResource(R.mipmap.icon_my)
        }
        // Only runs with info present; it also writes the coin and diamond counts back into
        // UserManager as strings.
        myInfo?.run {
            val coin = this.userMsg.coin.toString()
            val diamondStr = this.userMsg.diamonds.toString()
            userManager.coin = coin
            userManager.diamonds = diamondStr
            tv_my_gold.run {
                // Each balance text is one TextView with a 24sp value line followed by a 12sp
                // caption line.
                var span = SpanUtils()
                span.append(userMsg.cash.toString() + "元\n")
                span.setFontSize(BubbleUtils.sp2px(24))
                span.append("我的金币 $coin")
                span.setFontSize(BubbleUtils.sp2px(12))
                text = span.create()
            }
            tv_my_coupons.run {
                var span = SpanUtils()
                span.append(diamondStr + "张\n")
                span.setFontSize(BubbleUtils.sp2px(24))
                span.append("提现券")
                span.setFontSize(BubbleUtils.sp2px(12))
                text = span.create()
            }

        }

    }

    /**
     * 刷新事件
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Same branch as onResume; the indicator is stopped later by showMyInfo or onTaskComplete,
        // not here.
        if (!TextUtils.isEmpty(userManager.userId)) {
            myPresenter.fetchMyInfo()
        } else {
            myPresenter.autoLogin()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onFirstVisible() {
        // The presenter is attached before initView wires any listener that could trigger a
        // request.
        myPresenter.attachView(this)
        initView()
    }

    override fun showUserTask(data: UserTaskMsgBean) {
        // Every presenter callback in this class returns early unless the app is in its normal mode.
        if (AppConfig.appState != 0) return
        // Every callback also stops once the host activity is gone or finishing, so views are not
        // touched after that.
        if (activity == null || activity!!.isFinishing) return

        // The video surplus is copied only when both vedioRules and GROMORE_VEDIO are non-null.
        data.vedioRules?.GROMORE_VEDIO?.let { AppConfig.gromoreVideoSurplus = it.surplus }

        // Each call overwrites the stored rates, ad ids and flags with the latest values from the
        // server data.
        AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)

        AdConfigManager.setCashOutInsertRate(data.cashOutInsertScreenRate)
        //广ID分平台保存
        AdConfigManager.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)

        //ADN的开关
        AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)

        //总开关
        TrayPreferenceManager.getTrayStorage().putBoolean("SCENE_FLAG", data.isSceneFlag)
        //全场景开关
        TrayPreferenceManager.getTrayStorage().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
        //开屏时长设置
        TrayPreferenceManager.getTrayStorage().putInt("SPLASH_HAIR_MIN",data.showClickSeconds)
    }

    /**
     * The refresh indicator is marked successful even for null info.
     */
    override fun showMyInfo(myInfo: MyInfo?) {
        if (AppConfig.appState != 0) return
        if (activity == null || activity!!.isFinishing) return
        srl_my.finishRefresh(true)
        // A null info clears myInfo and stops without a redraw or any banner or task request.
        if (myInfo == null) {
            this.myInfo = null
            return
        }
        // Banner and task requests go out only after a non-null info arrives, so showBanner and
        // showUserTask follow a successful load.
        myPresenter.fetchBanner()
        myPresenter.fetchTaskMessages()  //获取整体开关
        this.myInfo = myInfo
        refreshUserViews()
    }

    /**
     * Ends the refresh as unsuccessful, hides the promotion section and redraws the header with no
     * info, so balance texts keep their last values.
     */
    override fun onTaskComplete() {
        if (AppConfig.appState != 0) return
        if (activity == null || activity!!.isFinishing) return
                srl_my.finishRefresh(false)
                //隐藏更多界面
                requireView().findViewById<LinearLayout>(R.id.ll_hot).visibility = View.GONE
                myInfo = null
                refreshUserViews()

    }

    override fun onClick(v: View?) {
        // A repeat tap on the same view id within the FastClickUtils window is ignored, and
        // offline taps only show a toast.
        if (FastClickUtils.isFastClick(v?.id)) return
        if (!NetUtils.isNetworkConnected(context)) {
            showToast("网络异常,请检测网络")
            return
        }
        when (v?.id) {
            // Header taps open login only for users who are not logged in; logged-in users get no
            // action.
            R.id.tv_my_id, R.id.civ_my_avatar -> {   //微信头像id
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                }
            }

            R.id.iv_my_setting -> {    //设置页面
                openActivity(SettingsActivity::class.java)
            }

            R.id.iv_my_sign -> {   //签到
                val bundle = Bundle()
                // Opens WrapperActivity with wrapper_type 4 in the bundle.
                bundle.putInt("wrapper_type", 4)
                openActivity(WrapperActivity::class.java, bundle)
            }

            R.id.ll_my_drawcash, R.id.iv_my_drawcash -> {    //提现
                openActivity(WithdrawActivity::class.java)
            }

            R.id.ll_my_coupons -> {  //提现记录
                openActivity(CouponsRecordActivity::class.java)
            }
            R.id.tv_my_coin -> {   //金币记录
                openActivity(CoinRecordActivity::class.java)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips clearing when the synthetic lookup finds no view.
        fl_my_banner?.removeAllViews()

        myPresenter.detachView()
    }


    /**
     * Maps hide and show onto onPause and onResume, so hiding stops the pulse and showing again
     * reloads info and the banner ad.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        if (bannerList.isEmpty()) return
        // Example: tapping position 2 on page 1 reads bannerList[10].
        val index = position + currentPage * 8
        val data = bannerList[index]
        if (!TextUtils.isEmpty(data.toUrl)) {
            // Four toUrl keys open native screens, three of them after setting the ad carrier; any
            // other value falls through to WebActivity, which opens only when url and title are
            // both non-empty.
            when (data.toUrl) {
                "walk" -> {
                    ExpressAdManager.setCarrier("WALK")
                    openActivity(WalkActivity::class.java)
                    return
                }

                "eat" -> {

                    ExpressAdManager.setCarrier("EATMEAL")
                    openActivity(FoodSubsidyActivity::class.java)
                    return

                }

                "water" -> {
                    ExpressAdManager.setCarrier("HOMEWATER")
                    openActivity(WaterActivity::class.java)
                    return
                }
                "card" -> {
                    openActivity(EraseActivity::class.java)
                    return
                }
            }
            if (!TextUtils.isEmpty(data.url) && !TextUtils.isEmpty(data.title)) {
                val bundle = Bundle()
                bundle.putString("web_title", data.title)
                bundle.putString("web_url", data.url)
                openActivity(WebActivity::class.java, bundle)

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the pulse and drops the handle so a later resume starts a new one.
        walletAnimation?.stop()
        walletAnimation = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads happen only when appState is 0; super.onResume has already run either way.
        if (AppConfig.appState != 0) return
                // A resume within the fast-click window keyed on the banner frame id is skipped,
                // so quick hide and show cycles do not repeat the requests.
                if (FastClickUtils.isFastClick(fl_my_banner?.id)) return
                if (!TextUtils.isEmpty(userManager.userId)) {
                    myPresenter.fetchMyInfo()
                } else {
                    myPresenter.autoLogin()
                }
                // The carrier is set to the same key that loadBannerAd passes to loadExpressAd.
                ExpressAdManager.setCarrier("CARRIER_HOME_MY")
                loadBannerAd()

                // The pulse is posted on the button and starts 200 ms later; nothing is posted if
                // the button is not found.
                iv_my_drawcash?.postDelayed({ startPulseAnimation() }, 200)

    }

    override fun showBanner(bean: BannerBean?) {
        if (AppConfig.appState != 0) return
        // A null bean leaves the section, list and pages as they were.
        if (activity==null||activity!!.isFinishing || bean == null) return
        // The promotion section shows only for a non-empty list, yet pages are rebuilt in both
        // cases.
        if (bean.list?.isNotEmpty() == true) {
            requireView().findViewById<LinearLayout>(R.id.ll_hot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_hot).visibility = View.GONE
        }

        bannerList.clear()
        val list = bean.list
        if (list != null) {
            bannerList.addAll(list)
        }
        // activity!! holds here because the guard above has already returned when activity is
        // null.
        renderPromotionPages(bannerList, activity!!)

    }

    private fun startPulseAnimation() {
        // A 700 ms pulse with repeat(2); the returned handle is stored so onPause can stop it.
        walletAnimation = YoYo.with(Techniques.Pulse)
            .duration(700)
            .repeat(2)
            .playOn(iv_my_drawcash)
    }
}
