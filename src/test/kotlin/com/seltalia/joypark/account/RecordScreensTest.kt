/*
 * Builds a small ledger on the backend, with coins set, then spent, and one withdrawal, and then
 * checks that the coin, withdrawal and coupon record screens each list what they should. All three
 * screens use the same recy_drawcash list id, which the rows helper reads.
 */
package com.seltalia.joypark.account

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.drawcash
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.activitys.CoinRecordActivity
import com.seltalia.joypark.ui.activitys.CouponsRecordActivity
import com.seltalia.joypark.ui.activitys.DrawcashRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordScreensTest : ServerTest() {

    private fun rows(activity: android.app.Activity): RecyclerView = activity.findViewById(R.id.recy_drawcash)

    @Test
    fun theRecordScreensListTheLedgerAndTheWithdrawalOrShowTheEmptyRow() {
        val user = signIn()
        // Setting 5000 and then taking 3000 leaves two coin entries, the second of -3000; drawcash
        // adds a 0.30 withdrawal.
        user.coin = 5000
        user.coin -= 3000
        user.drawcash(0.3)

        val coins = Robolectric.buildActivity(CoinRecordActivity::class.java).setup().get()
        until("coin rows") { rows(coins).adapter?.itemCount == 2 }
        rows(coins).measure(0, 0); rows(coins).layout(0, 0, 1080, 1920)
        // The newest entry, the -3000 spend, is the first row.
        assertEquals("-3000", rows(coins).getChildAt(0).findViewById<TextView>(R.id.tv_goldrecord_cash).text)

        val cash = Robolectric.buildActivity(DrawcashRecordActivity::class.java).setup().get()
        until("withdrawal row") { rows(cash).adapter!!.getItemViewType(0) == 1 }
        rows(cash).measure(0, 0); rows(cash).layout(0, 0, 1080, 1920)
        // 0.3 is shown with two decimals as ￥0.30元.
        assertEquals("￥0.30元", rows(cash).getChildAt(0).findViewById<TextView>(R.id.tv_drawcashrecord_money).text)

        val coupons = Robolectric.buildActivity(CouponsRecordActivity::class.java).setup().get()
        // With no coupons the list still holds one row, of view type 0, the empty row.
        until("coupon load") { rows(coupons).adapter!!.itemCount == 1 }
        assertEquals(0, rows(coupons).adapter!!.getItemViewType(0))
    }
}
