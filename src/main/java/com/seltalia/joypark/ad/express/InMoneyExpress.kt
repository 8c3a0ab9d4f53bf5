/*
 * Keeps one shared native feed ad: preload() requests ads through the mediation SDK, builds a view
 * for the first result inside a fresh FrameLayout, and show() hands that container to an
 * ExpressAdListener. Loading either starts at once or waits for configLoad() when the SDK
 * configuration is not ready. createAdView either renders a template (express) ad or fills an
 * inflated layout through bindAdView, chosen by the ad's image mode. loadState, the parked
 * callback, adContainer and the report fields adCode, ecpm and adSource are shared by the load
 * callbacks, the render callbacks, show() and onAdClosed(). preload() has to run before show() can
 * succeed, and preload() itself calls onAdClosed() first.
 */
package com.seltalia.joypark.ad.express

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.msdk.adapter.util.UIUtils
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.AdmobNativeAdOptions
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.DateUtils
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.ScreenUtils
import com.seltalia.tanzhi.AdReportManager
import library.common.app.utils.AppManager
import java.util.ArrayList
import java.util.HashMap

/**
 * @description: gromore 信息流
 */
class InMoneyExpress : GMSettingConfigCallback {

    /**
     * Loader for the current request. It is created anew in each loadAd() and destroyed by reset()
     * before the next request.
     */
    private var unifiedAd: GMUnifiedNativeAd? = null
    /**
     * First ad of the last non-empty load. It is assigned only after its view has been built, so
     * callbacks that read it see it only from then on.
     */
    private var nativeAd: GMNativeAd? = null
    /**
     * Listener parked by show() while loadState is 1. It is cleared after a load failure, after an
     * empty load, after onRenderSuccess, by reset(), and by any show() call made when not loading.
     */
    private var callback: ExpressAdListener? = null
    /**
     * Container that is handed to listeners. preload() replaces it each time it starts a load, so
     * every load fills a new FrameLayout.
     */
    private var adContainer: FrameLayout? = null
    private var adId = ""
    /**
     * Sent with every report. preload() sets it on every call that gets past the storage switch;
     * show() overwrites it only when it is given a non-null value.
     */
    private var carrier = ""
    private var scene: String? = ""

    /**
     * These three report fields are cleared by reset(). They are filled from showEcpm after a
     * load, on template show, and on render success, with empty strings when the value is missing.
     */
    private var adCode = ""
    private var ecpm = ""
    private var adSource = ""

    /**
     * Set to true at each loadAd() and each successful show(). The first click after that sends
     * the extra "4" event and clears the flag, so later clicks send only the "2" event.
     */
    private var needReport = true // 去重点击 统计

    // 0 未加载  1 加载中  2  已加载可以展示
    private var loadState = 0
    /**
     * Time of the last hand-off to a listener. onAdClosed() measures against it with
     * DateUtils.isOverSeconds.
     */
    private var showTime = 0L
    /**
     * True from hand-off until onAdClosed() reports. Clearing it there keeps a second close call
     * from reporting the same show again.
     */
    private var adShowing = false
    /**
     * Stays 0 until the first non-empty load. preload() and show() run their
     * isOverMinutes(lastLoadTime, 50) check against it.
     */
    private var lastLoadTime = 0L
    /**
     * Stamped each time preload() starts a load. This lets a load stuck in state 1 be started
     * again once the one-minute check passes.
     */
    private var preLoadTime = 0L
    private var adStyle = 1

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one instance and its single
         * ad state.
         */
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            InMoneyExpress()
        }

        fun getInstance() = holder
    }

    /**
     * Shared by every self-rendered view through bindAdView. Template ads get their own listener
     * in createExpressView that sends the same click and show reports.
     */
    private val nativeAdListener = object : GMNativeAdListener {
        override fun onAdClick() {
            AdReportManager.reportSceneEvent(
                "1", "2", "GROMORE", adCode,
                adId, ecpm, adSource, System.currentTimeMillis(), carrier
            )

            // Every click sends the "2" event. Only the first click since needReport was last set
            // sends "4".
            if (needReport) {
                AdReportManager.reportSceneEvent(
                    "1", "4", "GROMORE", adCode,
                    adId, ecpm, adSource, System.currentTimeMillis(), carrier
                )
                needReport = false
            }
        }

        override fun onAdShow() {
            AdReportManager.reportSceneEvent(
                "1", "3", "GROMORE", adCode,
                adId, ecpm, adSource, System.currentTimeMillis(), carrier
            )
        }
    }

    /**
     * 根据广告的样式创建对应的View
     *
     * @param ad 广告
     * @return 广告View
     */
    private fun createAdView(ad: GMNativeAd?): View? {
        // The template check comes first. For a null ad the expression is false rather than null,
        // so a null ad falls through to the next line and returns null.
        if (ad?.isExpressAd == true) {
            // 新模板
            return createExpressView(ad)
        }
        if (ad == null) return null
        var adView: View? = null
        // An image mode outside the listed cases leaves adView null. onAdLoaded then adds nothing
        // to the container but still sets state 2.
        when (ad.adImageMode) {
            //小图
            2 -> adView = createSmallPicView(ad)
            //单图
            3 -> adView = createLargePicView(ad)
            //组图
            4 -> adView = createGroupPicView(ad)
            //视频
            5 -> adView = createVideoView(ad)
            //竖图
            16 -> adView = createVerticalPicView(ad)
            //视频
            15 -> adView = createVideoView(ad)
            else -> {
            }
        }
        return adView
    }

    /**
     * Expects preload() to have set loadState to 1 and replaced adContainer first. configLoad()
     * also reaches here through the callback that preload() registers.
     */
    private fun loadAd() {
        needReport = true
        adId = AdConfigManager.getExpressId()

        // 优先使用当前 Activity，否则使用 Application 上下文
        val activity = AppManager.getAppManager().currentActivity
        // The current Activity is preferred as the loader context. The application context is the
        // fallback when no Activity is current.
        unifiedAd = if (activity != null) {
            GMUnifiedNativeAd(activity, adId)
        } else {
            GMUnifiedNativeAd(WenshuApplication.getContext(), adId)
        }

        // The request event goes out before any ad is known, so its code, ecpm and source are
        // passed as empty strings.
        AdReportManager.reportSceneEvent(
            "1", "6", "GROMORE", "",
            adId, "", "", System.currentTimeMillis(), carrier
        )    // 发送广告请求

        val admobOptions = AdmobNativeAdOptions().setAdChoicesPlacement(1)
            .setRequestMultipleImages(true).setReturnUrlsForImageAssets(true)

        // Places the GDT option's logo 40 x 13 dp in the top-right corner.
        val layoutParams = FrameLayout.LayoutParams(
            BubbleUtils.dp2px(40),
            BubbleUtils.dp2px(13),
            Gravity.TOP or Gravity.RIGHT
        )
        // 各渠道参数
        val gdt =
            GMAdOptionUtil.getGMAdSlotGDTOption().setNativeAdLogoParams(layoutParams)
        // Asks for three ads at screen width by 340, using the fixed adStyle and the per-channel
        // options built above.
        val adSlot = GMAdSlotNative.Builder()
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setGMAdSlotGDTOption(
                gdt.build()
            ).setAdmobNativeAdOptions(admobOptions)
            .setAdStyleType(adStyle).setImageAdSize(
                ScreenUtils.getInstance(WenshuApplication.getContext()).widthPixels,
                340
            )
            .setAdCount(3).build()

        unifiedAd?.loadAd(adSlot, object : GMNativeAdLoadCallback {
            override fun onAdLoaded(ads: MutableList<GMNativeAd>) {
                LogUtils.info(ExpressLogTag.getTag(), "gromore应用内网赚信息流--> 3、Gromore  onAdLoaded   expressId=$adId ")
                // An empty result is handled like a failure: state goes back to 0, a parked
                // listener gets loadFail, and the load-fail event is sent with its own fixed code.
                if (ads.isEmpty()) {
                    loadState = 0
                    callback?.loadFail()
                    callback = null
                    AdReportManager.reportSceneEvent(
                        "1", "1", "GROMORE", adCode,
                        adId, ecpm, adSource, System.currentTimeMillis(), carrier, "onAdLoadedEmpty", "999997", "onAdLoadedEmpty"
                    )
                    return
                }
                if (ads.size > 0) {
                    // Any parked listener is not answered here. For self-rendered ads it stays
                    // parked until the next show() or reset() clears it, and only a template ad's
                    // onRenderSuccess delivers to it.
                    AdReportManager.reportAdStatus("1", 1)
                    adContainer?.removeAllViews()
                    // Only the first ad is used, although up to three are requested. An image mode
                    // with no view adds nothing.
                    createAdView(ads[0])?.let { adContainer?.addView(it) }
                    // Set here for both ad kinds. A template ad's render runs separately, so
                    // show() can pick the ad up from state 2 before onRenderSuccess has fired.
                    loadState = 2 //元素加载完毕即可展示
                    lastLoadTime = System.currentTimeMillis()
                    nativeAd = ads[0]

                    // These values are read after nativeAd is assigned, so the "0" event carries
                    // the loaded ad's code, ecpm and source.
                    adCode = nativeAd?.showEcpm?.adNetworkRitId ?: ""
                    ecpm = nativeAd?.showEcpm?.preEcpm ?: ""
                    adSource = nativeAd?.showEcpm?.adNetworkPlatformName ?: ""
                    AdReportManager.reportSceneEvent(
                        "1", "0", "GROMORE",
                        adCode, adId, ecpm, adSource, System.currentTimeMillis(), carrier
                    )
                }
            }

            // A failed request reports its SDK error code and message both to reportAdStatus and
            // to the "1" scene event.
            override fun onAdLoadedFail(adError: AdError) {
                AdReportManager.reportAdStatus(
                    "1", 0, adError.code.toString(),
                    adError.message
                )
                LogUtils.warn(
                    ExpressLogTag.getTag(),
                    "gromore应用内网赚信息流--> 3、load feed ad error : ${adError.code}, ${adError.message}"
                )
                // Back to idle so the next preload reloads. A listener parked by show() learns of
                // the failure.
                loadState = 0
                callback?.loadFail()
                callback = null
                AdReportManager.reportSceneEvent(
                    "1", "1", "GROMORE",
                    adCode, adId, ecpm, adSource, System.currentTimeMillis(),
                    carrier, "", adError.code.toString(), adError.message.toString()
                )
            }

        })
    }


    /**
     * Called by the SDK after preload() registers this object while the configuration is still
     * loading. reset() unregisters it.
     */
    override fun configLoad() {
        //配置加载完成后加载广告
        loadAd()
    }

    /**
     * 创建模板渲染View
     *
     * @return AdView
     */
    private fun createExpressView(ad: GMNativeAd): View? {
        // Inflated without a parent. The ad's express view goes into the holder's container once
        // rendering succeeds.
        val adView = LayoutInflater.from(WenshuApplication.getContext())
            .inflate(R.layout.listitem_ad_native_express, null, false)

        // Any exception during setup is printed and the inflated view is still returned, possibly
        // without listeners attached or a render started.
        try {
            val adHolder = ExpressHolder()
            adHolder.container =
                adView.findViewById<View>(R.id.iv_listitem_express) as FrameLayout
            adView.tag = adHolder

            // 该广告如果支持dislike
            if (ad.hasDislike() && AppManager.getAppManager().currentActivity != null) {
                ad.setDislikeCallback(AppManager.getAppManager().currentActivity, object : GMDislikeCallback {
                    override fun onShow() {
                    }

                    // Picking a reason empties adContainer, the container handed to listeners, and
                    // not only this view's inner container.
                    override fun onSelected(position: Int, value: String?) {
                        adContainer?.removeAllViews()
                    }

                    override fun onCancel() {
                    }

                    override fun onRefuse() {
                    }
                })
            }
            ad.setNativeAdListener(object : GMNativeExpressAdListener {

                override fun onAdClick() {
                    AdReportManager.reportSceneEvent(
                        "1", "2", "GROMORE", adCode,
                        adId, ecpm, adSource, System.currentTimeMillis(), carrier
                    )

                    if (needReport) {
                        AdReportManager.reportSceneEvent(
                            "1", "4", "GROMORE", adCode,
                            adId, ecpm, adSource, System.currentTimeMillis(), carrier
                        )
                        needReport = false
                    }
                }

                // A render failure resets the state to 0 and reports the "7" event. It does not
                // call or clear a parked listener.
                override fun onRenderFail(view: View, msg: String, code: Int) {
                    LogUtils.warn(
                        ExpressLogTag.getTag(),
                        "gromore应用内网赚信息流--> 3、onRewardVideoLoadFail onError $code$msg"
                    )
                    loadState = 0
                    AdReportManager.reportSceneEvent(
                        "1", "7", "GROMORE",
                        adCode, adId, ecpm, adSource, System.currentTimeMillis(),
                        carrier, "onRenderFail", code.toString(), msg
                    )

                }

                override fun onAdShow() {
                    AdReportManager.reportSceneEvent(
                        "1", "3", "GROMORE", adCode,
                        adId, ecpm, adSource, System.currentTimeMillis(), carrier
                    )
                    // The show event above still carries the earlier values; the fields are
                    // refreshed from nativeAd only after it is sent.
                    adCode = nativeAd?.showEcpm?.adNetworkRitId ?: ""
                    ecpm = nativeAd?.showEcpm?.preEcpm ?: ""
                    adSource = nativeAd?.showEcpm?.adNetworkPlatformName ?: ""
                }

                // Sizes and attaches the rendered view, then offers adContainer to a parked
                // listener, if there is one.
                override fun onRenderSuccess(width: Float, height: Float) {
                    if (adHolder.container != null) {
                        val currentView = ad.expressView
                        // 获取view得宽高
                        var viewWidth = FrameLayout.LayoutParams.MATCH_PARENT
                        var viewHeight = FrameLayout.LayoutParams.MATCH_PARENT
                        // 0、宽为-1且高为-2时，宽高都使用match_parent
                        if (width == -1f && height == -2f) {

                        } else {
                            // 1、宽度取屏幕宽度
                            viewWidth = UIUtils.getScreenWidth(WenshuApplication.getContext())

                            // 2、根据view的宽度，按比例设置view的高度
                            // The reported height is scaled to screen width. For example, a 1080
                            // px screen with a 600 x 300 render gives a height of 1080 * 300 / 600
                            // = 540.
                            viewHeight = (viewWidth * height / width).toInt()
                        }
                        // The view is added only while it has no parent, so a repeated render
                        // callback does not attach it twice.
                        if (currentView != null && currentView.parent == null) {
                            val lp = FrameLayout.LayoutParams(viewWidth, viewHeight)
                            // 3、获取广告view，添加到布局中
                            adHolder.container?.removeAllViews()
                            adHolder.container?.addView(currentView, lp)
                        }
                    }
                    // renderSuccess decides whether the hand-off counts as shown. If it returns
                    // false, or no listener is parked, loadState stays 2 and a later show() can
                    // serve the ad.
                    callback?.apply {
                        if (renderSuccess(adContainer)) {
                            adCode = ad.showEcpm?.adNetworkRitId ?: ""
                            ecpm = ad.showEcpm?.preEcpm ?: ""
                            adSource = ad.showEcpm?.adNetworkPlatformName ?: ""

                            LogUtils.info(ExpressLogTag.getTag(), "gromore应用内网赚信息流 onRenderSuccess -> showAd->$adShowing \n adcode->$adCode ecpm->$ecpm")
                            // Treated like a show(): state cleared, showing flag set, and show
                            // time stamped for onAdClosed().
                            loadState = 0
                            adShowing = true
                            showTime = System.currentTimeMillis()
                        }
                    }
                    // Cleared in every case, so one listener gets at most one render result.
                    callback = null
                }
            })

            //视频广告的视频事件监听
            ad.setVideoListener(object : GMVideoListener {
                // Of all the video events, only an error is acted on: it is reported as a "7"
                // event with the SDK error code and message.
                override fun onVideoError(adError: AdError) {
                    AdReportManager.reportSceneEvent(
                        "1", "7", "GROMORE", adCode,
                        adId, ecpm, adSource, System.currentTimeMillis(), carrier, "onVideoError", adError.code.toString(), adError.message
                    )
                }

                override fun onProgressUpdate(current: Long, duration: Long) {
                }

                override fun onVideoCompleted() {
                }

                override fun onVideoPause() {
                }

                override fun onVideoResume() {
                }

                override fun onVideoStart() {
                }

            })

            // 4、调用渲染，触发render回调
            ad.render()
        } catch (e: Exception) {
            // Swallowing here means a failed template setup still yields a view. onAdLoaded then
            // adds it and marks the ad ready.
            e.printStackTrace()
        }

        return adView
    }


    /**
     * 创建组图布局
     *
     * @param ad 广告
     * @return 动态创建广告样式
     */
    private fun createGroupPicView(ad: GMNativeAd): View {
        // Binds text, icon and button through bindAdView, then loads the three images itself with
        // Glide.
        val adView = LayoutInflater.from(WenshuApplication.getContext())
            .inflate(R.layout.listitem_ad_group_pic, null, false)
        //初始化GroupPicHolder
        val adHolder = GroupPicHolder()
        //标题
        adHolder.titleView =
            adView.findViewById(R.id.tv_listitem_ad_title) as TextView
        //来源
        adHolder.sourceView =
            adView.findViewById(R.id.tv_listitem_ad_source) as TextView
        //描述
        adHolder.descView =
            adView.findViewById(R.id.tv_listitem_ad_desc) as TextView
        //多张图片的ImageView
        adHolder.image1 = adView.findViewById(R.id.iv_listitem_image1) as ImageView
        adHolder.image2 = adView.findViewById(R.id.iv_listitem_image2) as ImageView
        adHolder.image3 = adView.findViewById(R.id.iv_listitem_image3) as ImageView
        //icon
        adHolder.iconView =
            adView.findViewById(R.id.iv_listitem_icon) as ImageView
        //不喜欢按钮
        adHolder.setDislikeView(
            adView.findViewById(R.id.iv_listitem_dislike) as ImageView
        )
        //创意按钮（下载类广告可以显示）
        adHolder.actionButton =
            adView.findViewById(R.id.btn_listitem_creative) as Button
        adHolder.setLogoLayout(adView.findViewById(R.id.tt_ad_logo) as RelativeLayout?)

        //一些样式和控件的获取写入GMViewBinder内
        val viewBinder: GMViewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_group_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image1)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon).build()

        // The holder's setters have empty bodies, so the holder keeps only the fields assigned
        // directly.
        adHolder.setBinder(viewBinder)
        adView.tag = adHolder

        //穿山甲广告native部分渲染入口
        bindAdView(adView, adHolder, ad, viewBinder)


        val list = ad.imageList
        // The elvis operator binds tighter than the comparison, so a null list counts as size 0.
        // With fewer than three URLs, for example two, none of the three images is loaded.
        if (list?.size ?: 0 >= 3) {
            val imageUrl1 = list?.get(0)
            val imageUrl2 = list?.get(1)
            val imageUrl3 = list?.get(2)
            // Each URL is loaded on its own, so a null entry leaves only its own image empty.
            if (imageUrl1 != null && adHolder.image1 != null) {
                Glide.with(WenshuApplication.getContext())
                    .load(imageUrl1).into(adHolder.image1!!)
            }
            if (imageUrl2 != null && adHolder.image2 != null) {
                Glide.with(WenshuApplication.getContext())
                    .load(imageUrl2).into(adHolder.image2!!)
            }
            if (imageUrl3 != null && adHolder.image3 != null) {
                Glide.with(WenshuApplication.getContext())
                    .load(imageUrl3).into(adHolder.image3!!)
            }
        }
        return adView
    }

    /**
     * 创建单图View
     *
     * @param ad 广告
     * @return 动态创建广告样式
     */
    private fun createLargePicView(ad: GMNativeAd): View {
        // Same flow as the group layout, with one main image loaded from ad.imageUrl.
        val adView = LayoutInflater.from(WenshuApplication.getContext())
            .inflate(R.layout.listitem_ad_large_pic, null, false)
        val adHolder = LargePicHolder()
        //标题
        adHolder.titleView =
            adView.findViewById(R.id.tv_listitem_ad_title) as TextView
        //描述
        adHolder.descView =
            adView.findViewById(R.id.tv_listitem_ad_desc) as TextView
        //来源
        adHolder.sourceView =
            adView.findViewById(R.id.tv_listitem_ad_source) as TextView
        //大图
        adHolder.mainImage = adView.findViewById(R.id.iv_listitem_image) as ImageView
        //icon
        adHolder.iconView =
            adView.findViewById(R.id.iv_listitem_icon) as ImageView
        //不喜欢按钮
        adHolder.setDislikeView(
            adView.findViewById(R.id.iv_listitem_dislike) as ImageView
        )
        //创意按钮
        adHolder.actionButton =
            adView.findViewById(R.id.btn_listitem_creative) as Button
        adHolder.setLogoLayout(adView.findViewById(R.id.tt_ad_logo) as RelativeLayout?)

        //一些样式和控件的获取写入GMViewBinder内
        val viewBinder: GMViewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_large_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image)
                .callToActionId(R.id.btn_listitem_creative)
                .logoLayoutId(R.id.tt_ad_logo)
                .iconImageId(R.id.iv_listitem_icon).build()

        adHolder.setBinder(viewBinder)

        adView.tag = adHolder
        //穿山甲广告native部分渲染入口
        bindAdView(adView, adHolder, ad, viewBinder)

        // Glide loads the single image only when a URL exists. Otherwise the main image stays as
        // inflated.
        if (ad.imageUrl != null) {
            adHolder.mainImage?.let {
                Glide.with(WenshuApplication.getContext())
                    .load(ad.imageUrl).into(it)
            }
        }

        return adView
    }

    /**
     * 创建小图View
     *
     * @param ad 广告
     * @return 动态创建广告样式
     */
    private fun createSmallPicView(ad: GMNativeAd): View {
        // Unlike the other self-rendered layouts, setLogoLayout is not called here, though the
        // binder still names the logo id.
        val adView = LayoutInflater.from(WenshuApplication.getContext())
            .inflate(R.layout.listitem_ad_small_pic, null, false)
        val adHolder = SmallPicHolder()
        //标题
        adHolder.titleView =
            adView.findViewById(R.id.tv_listitem_ad_title) as TextView
        //来源
        adHolder.sourceView =
            adView.findViewById(R.id.tv_listitem_ad_source) as TextView
        //描述
        adHolder.descView =
            adView.findViewById(R.id.tv_listitem_ad_desc) as TextView
        //大图
        adHolder.mainImage = adView.findViewById(R.id.iv_listitem_image) as ImageView
        //icon
        adHolder.iconView =
            adView.findViewById(R.id.iv_listitem_icon) as ImageView
        //不喜欢按钮
        adHolder.setDislikeView(
            adView.findViewById(R.id.iv_listitem_dislike) as ImageView
        )
        //创意按钮
        adHolder.actionButton =
            adView.findViewById(R.id.btn_listitem_creative) as Button


        //一些样式和控件的获取写入GMViewBinder内
        val viewBinder: GMViewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_small_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon).build()
        adHolder.setBinder(viewBinder)

        adView.tag = adHolder

        //穿山甲广告native部分渲染入口
        bindAdView(adView, adHolder, ad, viewBinder)

        if (ad.imageUrl != null) {
            adHolder.mainImage?.let {
                Glide.with(WenshuApplication.getContext())
                    .load(ad.imageUrl).into(it)
            }
        }

        return adView
    }

    /**
     * 创建视频View
     *
     * @param ad 广告
     * @return 动态创建广告样式
     */
    private fun createVideoView(ad: GMNativeAd): View {
        // Media is bound through the binder's media view id, so this method loads no image with
        // Glide.
        val adView = LayoutInflater.from(WenshuApplication.getContext())
            .inflate(R.layout.listitem_ad_large_video, null, false)
        // A failure while binding is printed, and the partly bound view is returned.
        try {
            val adHolder = VideoHolder()
            //标题
            adHolder.titleView =
                adView.findViewById(R.id.tv_listitem_ad_title) as TextView
            //描述
            adHolder.descView =
                adView.findViewById(R.id.tv_listitem_ad_desc) as TextView
            //来源
            adHolder.sourceView =
                adView.findViewById(R.id.tv_listitem_ad_source) as TextView
            //视频
            adHolder.mediaView =
                adView.findViewById(R.id.iv_listitem_video) as FrameLayout
            //icon
            adHolder.iconView =
                adView.findViewById(R.id.iv_listitem_icon) as ImageView
            //不喜欢按钮
            adHolder.setDislikeView(
                adView.findViewById(R.id.iv_listitem_dislike) as ImageView
            )
            //创意按钮（下载类广告可以显示）
            adHolder.actionButton =
                adView.findViewById(R.id.btn_listitem_creative) as Button
            adHolder.setLogoLayout(adView.findViewById(R.id.tt_ad_logo) as RelativeLayout?)

            //一些样式和控件的获取写入GMViewBinder内
            val viewBinder: GMViewBinder =
                GMViewBinder.Builder(R.layout.listitem_ad_large_video)
                    .titleId(R.id.tv_listitem_ad_title)
                    .sourceId(R.id.tv_listitem_ad_source)
                    .mediaViewIdId(R.id.iv_listitem_video)
                    .callToActionId(R.id.btn_listitem_creative)
                    .logoLayoutId(R.id.tt_ad_logo)
                    .iconImageId(R.id.iv_listitem_icon).build()
            adHolder.setBinder(viewBinder)

            adView.tag = adHolder
            //视频播放监听
            ad.setVideoListener(EmptyVideoListener())

            //穿山甲广告native部分渲染入口
            bindAdView(adView, adHolder, ad, viewBinder)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return adView
    }

    /**
     * 创建竖版
     *
     * @param ad 广告
     * @return v
     */
    private fun createVerticalPicView(ad: GMNativeAd): View {
        // Built like the large-image layout. mainImage is cast as nullable, so a layout without
        // that view only skips the image load.
        val adView = LayoutInflater.from(WenshuApplication.getContext())
            .inflate(R.layout.listitem_ad_vertical_pic, null, false)
        val adHolder = VerticalPicHolder()
        //标题
        adHolder.titleView =
            adView.findViewById(R.id.tv_listitem_ad_title) as TextView
        //来源
        adHolder.sourceView =
            adView.findViewById(R.id.tv_listitem_ad_source) as TextView
        //描述
        adHolder.descView =
            adView.findViewById(R.id.tv_listitem_ad_desc) as TextView
        //大图
        adHolder.mainImage = adView.findViewById(R.id.iv_listitem_image) as ImageView?
        //icon
        adHolder.iconView =
            adView.findViewById(R.id.iv_listitem_icon) as ImageView
        //不喜欢按钮
        adHolder.setDislikeView(
            adView.findViewById(R.id.iv_listitem_dislike) as ImageView
        )
        //创意按钮（下载类广告可以显示）
        adHolder.actionButton =
            adView.findViewById(R.id.btn_listitem_creative) as Button
        adHolder.setLogoLayout(adView.findViewById(R.id.tt_ad_logo) as RelativeLayout?)

        //一些样式和控件的获取写入GMViewBinder内
        val viewBinder: GMViewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_vertical_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .mainImageId(R.id.iv_listitem_image)
                .iconImageId(R.id.iv_listitem_icon)
                .callToActionId(R.id.btn_listitem_creative)
                .sourceId(R.id.tv_listitem_ad_source)
                .logoLayoutId(R.id.tt_ad_logo).build()
        adHolder.setBinder(viewBinder)
        adView.tag = adHolder
        //穿山甲广告native部分渲染入口
        bindAdView(adView, adHolder, ad, viewBinder)

        if (ad.imageUrl != null) {
            adHolder.mainImage?.let {
                Glide.with(WenshuApplication.getContext())
                    .load(ad.imageUrl).into(it)
            }
        }

        return adView
    }

    /**
     * Entry point for loading. The rest of the flow depends on the state it sets, and show() can
     * only succeed after it has produced a ready ad.
     */
    fun preload(carrier: String) {
        // When the stored switch is false, state drops to 0 and nothing is requested. A missing
        // key counts as true.
        if (!TrayPreferenceManager.getTrayStorage().getBoolean("GROMORE_LOAD_EXPRESS", true)) {
            loadState = 0
            LogUtils.info(ExpressLogTag.getTag(), "信息流  不加载广告 load")
            return
        }
        // A still-open previous ad is reported closed before any new load replaces its fields.
        onAdClosed()
        this.carrier = carrier
        // Both checks are computed before any state changes, so they judge the previous load and
        // preload times.
        val isLoadExpired = DateUtils.isOverMinutes(lastLoadTime, 50)
        val isPreloadOverdue = DateUtils.isOverMinutes(preLoadTime, 1)
        LogUtils.info(
            ExpressLogTag.getTag(),
            "gromore应用内网赚信息流--> 1、进入预加载 isLoadSuccess=$loadState isOversped=$isLoadExpired isPreingOversped=$isPreloadOverdue"
        )

        // Loads when idle (state 0), when the isLoadExpired check holds for a nonzero
        // lastLoadTime, or when a load has been pending (state 1) and the last preload began over
        // a minute ago. Otherwise a call while loading or with a ready ad does nothing.
        if (loadState == 0 || (lastLoadTime > 0 && isLoadExpired) || (preLoadTime > 0 && isPreloadOverdue && loadState == 1)) {
            LogUtils.info(
                ExpressLogTag.getTag(),
                "gromore应用内网赚信息流--> 2、执行预加载去了=$loadState"
            )
            // Stamped before loading so that a later preload() can tell how long this load has
            // been pending.
            preLoadTime = System.currentTimeMillis()
            loadState = 1 // 加载中
            // reset() destroys the previous loader and drops any listener parked by show(), which
            // is not told of the drop.
            reset()
            adContainer = FrameLayout(WenshuApplication.getContext())

            // If the SDK config is ready, the ad is requested now. Otherwise configLoad() issues
            // the request once the SDK calls back.
            if (GMMediationAdSdk.configLoadSuccess()) {
                loadAd()
            } else {
                GMMediationAdSdk.registerConfigCallback(this)
            }
        }

    }

    /**
     * Reports a close only when the isOverSeconds(showTime, 3) check holds and an ad is marked
     * showing. Otherwise it only logs.
     */
    fun onAdClosed() {
        if (DateUtils.isOverSeconds(showTime, 3) && adShowing) {
            AdReportManager.reportSceneEvent(
                "1", "5", "GROMORE", adCode,
                adId, ecpm, adSource, System.currentTimeMillis(), carrier
            )

            LogUtils.info(
                ExpressLogTag.getTag(),
                "gromore应用内网赚信息流 --> 关闭时调用 carrier->$carrier adShowTime->" + DateUtils.isOverSeconds(
                    showTime,
                    3
                ) + " -> showAd->$adShowing \n adcode->$adCode ecpm->$ecpm"
            )

            // Cleared before reporting the ad info, so a repeated call finds adShowing false and
            // does not report again.
            adShowing = false

            // The map carries the current report fields, a fixed ad type "1", and isAddCoin false
            // to AppInstallManager.
            val map: HashMap<String, Any> = hashMapOf<String, Any>().apply {
                put("adcode", adCode)
                put("ecpm", ecpm)
                put("adSource", adSource)
                put("adType", "1")
                put("adid", adId)
                put("isAddCoin", false)
            }
            AppInstallManager.getInstance().reportAdInfo(map)

        } else {
            LogUtils.info(ExpressLogTag.getTag(), "gromore应用内网赚信息流 --> 未超过了3秒 或 广告不展示 不上报")
        }
    }

    /**
     * Public, and also called by preload() before each load. It leaves loadState, adContainer and
     * nativeAd unchanged.
     */
    fun reset() {
        adCode = ""
        ecpm = ""
        adSource = ""
        unifiedAd?.destroy()
        callback = null
        // Unregistering prevents a stale configLoad() from starting a second request after a newer
        // preload.
        GMMediationAdSdk.unregisterConfigCallback(this)
    }

    /**
     * Delivers the ready container, parks the listener while loading, or reports failure. scene is
     * only stored.
     */
    fun show(listener: ExpressAdListener?, carrier: String?, scene: String?) {
        this.scene = scene
        if (carrier != null) {
            this.carrier = carrier
        }
        val isLoadExpired = DateUtils.isOverMinutes(lastLoadTime, 50)
        // While loading, the listener is parked. Only the express render path (onRenderSuccess)
        // hands it the container, and a failed load calls its loadFail. Self-rendered ads only
        // move the state to 2, so a later show() call picks them up.
        if (loadState == 1) {// 加载中，等渲染回调再展示
            callback = listener
            LogUtils.warn(
                ExpressLogTag.getTag(),
                "gromore应用内网赚信息流--> 3.9、广告加载中 LoadSuccess = $loadState"
            )
            return
        }
        // Cleared so that a listener parked by an earlier call cannot also receive a later render
        // result.
        callback = null


        // Shows only a loaded ad for which the isLoadExpired check is false. Every other case,
        // including state 0, clears the state and calls loadFail.
        if (loadState == 2 && !isLoadExpired) {
            LogUtils.info(
                ExpressLogTag.getTag(),
                "gromore应用内网赚信息流--> 4、展示广告 LoadSuccess=$loadState isOversped=$isLoadExpired"
            )
            adShowing = true
            showTime = System.currentTimeMillis()
            // Clearing the state makes the ad single-use. A second show() without a new preload()
            // gets loadFail.
            loadState = 0 //展示完清空
            needReport = true

            // All callers receive the same adContainer instance until the next preload() replaces
            // it.
            listener?.loadSuccess(adContainer)
        } else {
            LogUtils.warn(
                ExpressLogTag.getTag(),
                "gromore应用内网赚信息流--> 5、展示广告时失败了，广告可能超时45分钟  onError  "
            )
            // A stale ready ad is dropped here too, so the next preload() will request a new one.
            loadState = 0
            listener?.loadFail()
        }
    }

    /**
     * Registers the clickable and creative views with the SDK, then fills text, icon and the
     * call-to-action button.
     */
    private fun bindAdView(
        realView: View,
        adHolder: AdHolder,
        gmNativeAd: GMNativeAd,
        viewBinder: GMViewBinder
    ) {
        // Replaces any listener set earlier on this ad with the shared one.
        gmNativeAd.setNativeAdListener(nativeAdListener)
        // 可以被点击的view
        val clickViews =
            ArrayList<View?>()
        // The whole root view is clickable, together with whichever text, icon and image views the
        // holder has.
        clickViews.add(realView)
        adHolder.sourceView?.let {
            clickViews.add(it)
        }
        adHolder.titleView?.let {
            clickViews.add(it)
        }
        adHolder.descView?.let {
            clickViews.add(it)
        }
        adHolder.iconView?.let {
            clickViews.add(it)
        }
        // Holder subtypes are checked one by one. Only the matched type's image or media views are
        // added as clickable.
        if (adHolder is LargePicHolder) {
            adHolder.mainImage?.let {
                clickViews.add(it)
            }
        } else if (adHolder is SmallPicHolder) {
            adHolder.mainImage?.let {
                clickViews.add(it)
            }
        } else if (adHolder is VerticalPicHolder) {
            adHolder.mainImage?.let {
                clickViews.add(it)
            }
        } else if (adHolder is VideoHolder) {
            adHolder.mediaView?.let {
                clickViews.add(it)
            }
        } else if (adHolder is GroupPicHolder) {
            adHolder.image1?.let {
                clickViews.add(it)
            }
            adHolder.image2?.let {
                clickViews.add(it)
            }
            adHolder.image3?.let {
                clickViews.add(it)
            }
        }
        //可以被创意点击的view（按钮类）
        val creativeViews =
            java.util.ArrayList<View?>()
        // Only the action button is a creative view. When the holder has none, the list stays
        // empty.
        adHolder.actionButton?.let {
            creativeViews.add(it)
        }
        // 此方法将这些可被响应的view传入以绑定广告和控件的响应事件
        gmNativeAd.registerView(
            realView as ViewGroup,
            clickViews,
            creativeViews,
            viewBinder
        )

        // Text, source and icon are filled after registration. An empty source shows the fixed
        // fallback label.
        adHolder.titleView?.text = gmNativeAd.title
        adHolder.descView?.text = gmNativeAd.description
        adHolder.sourceView?.text = if (TextUtils.isEmpty(gmNativeAd.source)) "广告来源" else gmNativeAd.source
        val iconUrl =
            gmNativeAd.iconUrl
        if (iconUrl != null) {
            adHolder.iconView?.let {
                Glide.with(WenshuApplication.getContext())
                    .load(iconUrl).into(it)
            }
        }
        val actionButton: Button? = adHolder.actionButton
        // Types 2, 3 and 4 show the button with the ad's action text, or a fixed fallback when it
        // is empty. Type 5 always shows a fixed text, and any other type hides the button. For
        // example, type 4 with empty action text shows the download fallback.
        when (gmNativeAd.interactionType) {
            2, 3 -> {
                actionButton?.visibility = View.VISIBLE
                actionButton?.text = if (TextUtils.isEmpty(gmNativeAd.actionText)) "查看详情" else gmNativeAd.actionText
            }
            5 -> {
                actionButton?.visibility = View.VISIBLE
                actionButton?.text = "立即拨打"
            }
            4 -> {
                actionButton?.visibility = View.VISIBLE
                actionButton?.text = if (TextUtils.isEmpty(gmNativeAd.actionText)) "立即下载" else gmNativeAd.actionText
            }
            else -> {
                actionButton?.visibility = View.GONE
            }
        }

    }

    /**
     * Common fields read by bindAdView. Subclasses add the image or media views picked out by its
     * type checks.
     */
    private open class AdHolder {
        var descView: TextView? = null
        var sourceView: TextView? = null
        var titleView: TextView? = null
        var iconView: ImageView? = null

        //创意按钮（下载类广告可以显示）
        var actionButton: Button? = null
        fun setDislikeView(dislikeView: ImageView?) {
        }

        fun setLogoLayout(logoLayout: RelativeLayout?) {

        }

        fun setBinder(viewBinder: GMViewBinder?) {
        }
    }

    //组图的ViewHolder
    private class GroupPicHolder : AdHolder() {
        var image1: ImageView? = null
        var image2: ImageView? = null
        var image3: ImageView? = null
    }

    //小图的ViewHolder
    private class SmallPicHolder : AdHolder() {
        var mainImage: ImageView? = null
    }

    //大图的ViewHolder
    private class LargePicHolder : AdHolder() {
        var mainImage: ImageView? = null
    }

    //视频的ViewHolder
    private class VideoHolder : AdHolder() {
        var mediaView: FrameLayout? = null
    }

    //信息流模板的ViewHolder
    private class ExpressHolder {
        /**
         * Filled by onRenderSuccess with the ad's express view, sized from the render width and
         * height.
         */
        var container: FrameLayout? = null
    }

    /**
     * 视频播放监听
     */
    private class EmptyVideoListener : GMVideoListener {
        /**
         * Every callback is empty, so video events from self-rendered video ads are ignored.
         */
        override fun onProgressUpdate(current: Long, duration: Long) {
        }

        override fun onVideoCompleted() {
        }

        override fun onVideoError(adError: AdError) {

        }

        override fun onVideoPause() {

        }

        override fun onVideoResume() {

        }

        override fun onVideoStart() {

        }

    }

    //竖版图片的ViewHolder
    private class VerticalPicHolder : AdHolder() {
        /**
         * Read by bindAdView as a clickable view and by createVerticalPicView as the Glide target.
         */
        var mainImage: ImageView? = null

    }

}
