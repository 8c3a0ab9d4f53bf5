/*
 * Test screen that loads a reward video when the button is tapped and plays it three seconds after
 * it loads. A single handler is built in onCreate with fixed placement and unit ids, and one
 * listener logs and toasts each lifecycle event. The mute mode and reward-plus flag are set before
 * any load, so each later load picks them up. The button only calls load; showing is driven from
 * the load-success callback, so nothing plays until a load succeeds.
 */
package com.seltalia.joypark

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class TestActivity : AppCompatActivity() {
    /**
     * Shared log tag for every listener callback, logged at error level so the lines stand out in
     * logcat.
     */
    private var tag = "SSSSSSSSSSS"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Local to onCreate, so only the listener closure and the button click listener keep a
        // reference to it; each tap reuses this one handler.
        val rewardVideoHandler = MBRewardVideoHandler(this, "YOUR_PLACEMENT_ID", "YOUR_UNIT_ID")
        rewardVideoHandler.setRewardVideoListener(object : RewardVideoListener {
            override fun onVideoLoadSuccess(ids: MBridgeIds) {
                Log.e(tag, "onVideoLoadSuccess: " + if (TextUtils.isEmpty("YOUR_PLACEMENT_ID")) "" else {
                    "YOUR_PLACEMENT_ID"
                } + "  " + "YOUR_UNIT_ID")
                Toast.makeText(applicationContext, "onVideoLoadSuccess()", Toast.LENGTH_SHORT)
                    .show()
                // Posts to the main looper so show runs on the UI thread 3000 ms after load
                // success, even if the callback arrived on another thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    rewardVideoHandler.show()
                }, 3000)
            }

            // On load failure there is no retry; the user has to tap the button again to call
            // load.
            override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String) {
                Log.e(tag, "onVideoLoadFail errorMsg:" + errorMsg + " MBridgeIds:" + ids)
                Toast.makeText(applicationContext, errorMsg, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onAdShow(ids: MBridgeIds) {
                Log.e(tag, "onAdShow")
                Toast.makeText(applicationContext, "onAdShow", Toast.LENGTH_SHORT).show()
            }

            override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
                Log.e(tag, "onShowFail=" + errorMsg)
                Toast.makeText(applicationContext, "errorMsg:" + errorMsg, Toast.LENGTH_SHORT).show()

            }

            override fun onVideoAdClicked(ids: MBridgeIds) {
                Log.e(tag, "onVideoAdClicked : " + if (TextUtils.isEmpty("YOUR_PLACEMENT_ID")) "" else {
                    "YOUR_PLACEMENT_ID"
                } + "  " + "YOUR_UNIT_ID")
                Toast.makeText(applicationContext, "onVideoAdClicked", Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onVideoComplete(ids: MBridgeIds) {
                Log.e(tag, "onVideoComplete : " + if (TextUtils.isEmpty("YOUR_PLACEMENT_ID")) "" else {
                    "YOUR_PLACEMENT_ID"
                } + "  " + "YOUR_UNIT_ID")
                Toast.makeText(applicationContext, "onVideoComplete", Toast.LENGTH_SHORT)
                    .show()
            }

            // The toast is shown whether or not the video was fully watched; both texts include
            // the completion flag, reward name and reward amount.
            override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
                Log.e(
                    tag,
                    "onAdClose rewardinfo :" + "RewardName:" + rewardInfo.rewardName + "RewardAmout:" + rewardInfo.rewardAmount + " isCompleteView：" + rewardInfo.isCompleteView
                )
                if (rewardInfo.isCompleteView) {
                    Toast.makeText(
                        applicationContext,
                        "onADClose:" + rewardInfo.isCompleteView + "," + "rName:" + rewardInfo.rewardName + "，RewardAmout:" + rewardInfo.rewardAmount,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        applicationContext,
                        "onADClose:" + rewardInfo.isCompleteView + "," + "rName:" + rewardInfo.rewardName + "，RewardAmout:" + rewardInfo.rewardAmount,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onEndcardShow(ids: MBridgeIds) {
                Log.e(tag, "onEndcardShow : " + if (TextUtils.isEmpty("YOUR_PLACEMENT_ID")) "" else {
                    "YOUR_PLACEMENT_ID"
                } + "  " + "YOUR_UNIT_ID")
                Toast.makeText(applicationContext, "onEndcardShow", Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onLoadSuccess(ids: MBridgeIds) {
                Log.e(tag, "onLoadSuccess: " + if (TextUtils.isEmpty("YOUR_PLACEMENT_ID")) "" else {
                    "YOUR_PLACEMENT_ID"
                } + "  " + "YOUR_UNIT_ID")
                Toast.makeText(applicationContext, "onLoadSuccess()", Toast.LENGTH_SHORT)
                    .show()
            }

        })

        // Set once before the first load.
        rewardVideoHandler.playVideoMute(2)
        rewardVideoHandler.setRewardPlus(true)




        // Each tap starts a new load, and each load that succeeds schedules its own delayed show.
        findViewById<Button>(R.id.btn).setOnClickListener {
            rewardVideoHandler.load()
        }
    }
}
