/*
 * Declares each server endpoint as a Retrofit method returning an RxJava Observable. ApiManager
 * builds the live service from it with Gson and a token header, and ApiManager.call runs the
 * Observables. Paths are relative and resolve against ApiManager's base address, which Retrofit
 * requires to end in a slash. Map bodies are serialised by Gson, which by default leaves out null
 * values. hitUrl takes a full link, which replaces the base address for that one call.
 */
package com.seltalia.joypark.manager;

import com.seltalia.joypark.mvp.model.BannerBean;
import com.seltalia.joypark.mvp.model.ClickTurnBean;
import com.seltalia.joypark.mvp.model.CpdBean;
import com.seltalia.joypark.mvp.model.CpdModelBean;
import com.seltalia.joypark.mvp.model.TaskCpdBean;
import com.seltalia.joypark.mvp.model.CoinMsgBean;
import com.seltalia.joypark.mvp.model.MealBean;
import com.seltalia.joypark.mvp.model.SignMsgBean;
import com.seltalia.joypark.mvp.model.WalkBean;
import com.seltalia.joypark.mvp.model.WaterBean;
import com.seltalia.joypark.mvp.model.BaseResponse;
import com.seltalia.joypark.mvp.model.DrawcashBean;
import com.seltalia.joypark.mvp.model.DrawcashRecordBean;
import com.seltalia.joypark.mvp.model.GoldRecordBean;
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean;
import com.seltalia.joypark.mvp.model.MainVideoMsgBean;
import com.seltalia.joypark.mvp.model.MyInfo;
import com.seltalia.joypark.mvp.model.TurnBean;
import com.seltalia.joypark.mvp.model.UserBean;
import com.seltalia.joypark.mvp.model.UserTaskMsgBean;
import com.seltalia.joypark.mvp.model.WithdrawBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The app's server calls (Retrofit). Parameters go up as a JSON object; every reply is a
 * BaseResponse. Java, so that callers may pass maps with nullable or non-null values, subscribe to
 * a reply with a nullable or non-null data type, and read the calls without arguments as
 * properties. Each area keeps its calls together; the backend stand-in in stubs/backend serves
 * the same paths.
 */
public interface ApiService {

    // Account: login, SMS codes, device report
    @POST("user/loginByDevice")
    Observable<BaseResponse<UserBean>> loginByDevice(@Body Map<String, Object> params);

    /**
     * All four login calls reply with a UserBean, the type UserManager.saveUser keeps.
     */
    @POST("user/loginBySms")
    Observable<BaseResponse<UserBean>> loginBySms(@Body Map<String, Object> params);

    @POST("user/wechatLogin")
    Observable<BaseResponse<UserBean>> wechatLogin(@Body Map<String, Object> params);

    @POST("user/bindMobile")
    Observable<BaseResponse<UserBean>> bindMobile(@Body Map<String, Object> params);

    /**
     * Replies typed Object leave data untyped, so Gson turns whatever data arrives into plain
     * maps, lists, numbers or strings.
     */
    @POST("user/sendSmsCode")
    Observable<BaseResponse<Object>> sendSmsCode(@Body Map<String, Object> params);

    @POST("user/sendSmsCodeWithType")
    Observable<BaseResponse<Object>> sendSmsCodeWithType(@Body Map<String, Object> params);

    @POST("user/uploadDeviceInfo")
    Observable<BaseResponse<Object>> uploadDeviceInfo(@Body Map<String, Object> params);

    @POST("user/myInfo")
    Observable<BaseResponse<MyInfo>> myInfo(@Body Map<String, Object> params);

    @POST("user/banner")
    Observable<BaseResponse<BannerBean>> fetchBanner(@Body Map<String, Object> params);

    // Account: WeChat profile, feedback, records
    @POST("user/editUserMsg")
    Observable<BaseResponse<UserBean>> editUserMsg(@Body Map<String, Object> params);

    /**
     * Having no arguments, this is read in Kotlin as the property userInfo; its data is a
     * DrawcashBean.
     */
    @GET("user/info")
    Observable<BaseResponse<DrawcashBean>> getUserInfo();

    @POST("user/feedback")
    Observable<BaseResponse<Object>> submitFeedback(@Body Map<String, Object> params);

    /**
     * Gold and coupon records share the reply type GoldRecordBean.
     */
    @GET("record/gold")
    Observable<BaseResponse<GoldRecordBean>> getGoldRecords();

    @GET("record/coupon")
    Observable<BaseResponse<GoldRecordBean>> getCouponRecords();

    /**
     * Read in Kotlin as the property drawcashRecords.
     */
    @GET("record/drawcash")
    Observable<BaseResponse<DrawcashRecordBean>> getDrawcashRecords();

    // Tasks and turntable
    @GET("task/messages")
    Observable<BaseResponse<UserTaskMsgBean>> getTaskMessages();

    /**
     * AppInstallManager.launch sends this with {carrierType, tid}, and only the reply's message is
     * shown.
     */
    @POST("task/submitCarrier")
    Observable<BaseResponse<Object>> submitCarrier(@Body Map<String, Object> params);

    /**
     * Because it takes a body, Kotlin keeps this a method call despite its get prefix.
     */
    @POST("task/turntable")
    Observable<BaseResponse<TurnBean>> getTurntable(@Body Map<String, Object> params);

    @POST("task/transferToOther")
    Observable<BaseResponse<Object>> transferToOther(@Body Map<String, Object> params);

    // Home
    @GET("home/mainVideoMsg")
    Observable<BaseResponse<MainVideoMsgBean>> getMainVideoMsg();

    /**
     * NewsWebPresenter.startReading reads this for the task box at the bottom of an article.
     */
    @GET("home/runingMsg")
    Observable<BaseResponse<HomeRuningMsgBean>> getHomeRuningMsg();

    // News: an article page's reading reward, by article id ("tid")
    @POST("news/article")
    Observable<BaseResponse<MainVideoMsgBean>> getArticleMsg(@Body Map<String, Object> params);

    // Withdraw
    @GET("withdraw/page")
    Observable<BaseResponse<WithdrawBean>> getWithdraw();

    // Reports (AppInstallManager): kind is install, installedApps, newsTime, adInfo, lazyStatus, event or trialApp
    @POST("report/{kind}")
    Observable<BaseResponse<Object>> report(@Path("kind") String kind, @Body Map<String, Object> params);

    // Rewards: the award screen, sign-in, the turntable draw, walk, water and meal subsidy
    @POST("reward/report")
    Observable<BaseResponse<Object>> reportAward(@Body Map<String, Object> params);

    @POST("reward/highActivity")
    Observable<BaseResponse<Object>> reportHighActivity(@Body Map<String, Object> params);

    @GET("reward/coinMsg")
    Observable<BaseResponse<CoinMsgBean>> getCoinMsg();

    @POST("reward/withdraw")
    Observable<BaseResponse<Object>> rewardWithdraw(@Body Map<String, Object> params);

    /**
     * Read as signMsg by SignPresenter.
     */
    @GET("sign/msg")
    Observable<BaseResponse<SignMsgBean>> getSignMsg();

    @POST("task/clickTurn")
    Observable<BaseResponse<ClickTurnBean>> clickTurn(@Body Map<String, Object> params);

    /**
     * walkMsg and waterMsg feed the refresh of WalkPresenter and WaterPresenter.
     */
    @GET("walk/msg")
    Observable<BaseResponse<WalkBean>> getWalkMsg();

    /**
     * WalkPresenter passes the Integer data, the coins, to openRedAward.
     */
    @POST("walk/claim")
    Observable<BaseResponse<Integer>> claimWalk(@Body Map<String, Object> params);

    @GET("water/msg")
    Observable<BaseResponse<WaterBean>> getWaterMsg();

    /**
     * Same Integer reply as claimWalk; WaterPresenter passes it to openRedAward.
     */
    @POST("water/claim")
    Observable<BaseResponse<Integer>> claimWater(@Body Map<String, Object> params);

    /**
     * Read as mealMsg by FoodSubsidyPresenter.
     */
    @GET("meal/msg")
    Observable<BaseResponse<MealBean>> getMealMsg();

    // Download trials (CPD)
    @GET("cpd/info")
    Observable<BaseResponse<CpdBean>> getCpdInfo();

    /**
     * The body carries one "ip" field; the data is a single DataBean, one batch of materials.
     */
    @POST("cpd/materials")
    Observable<BaseResponse<CpdModelBean.DataBean>> getCpdMaterials(@Body Map<String, Object> params);

    /**
     * Read as cpdHistory by TaskCpdPresenter.loadCpdTasks.
     */
    @GET("cpd/history")
    Observable<BaseResponse<TaskCpdBean>> getCpdHistory();

    /** A tracking link of a trial task; the reply is not read. */
    @GET
    Observable<okhttp3.ResponseBody> hitUrl(@Url String url);
}
