/*
 * Drives the mine tab and the withdraw flow of the running app against the backend from
 * ServerTest, checking what the screens show and which activities they start. Both tests sign a
 * user in with a coin and diamond balance, build the screens with Robolectric and poll with until,
 * because server replies land on the main looper later. The withdraw test chains screens in order:
 * the withdraw page starts the award screen, the award claim changes the server-side balance, and
 * the record list and a second withdraw page then reflect that one withdrawal.
 */
package com.seltalia.joypark.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.BannerBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.DrawcashRecordActivity
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.WaterActivity
import com.seltalia.joypark.ui.activitys.WithdrawActivity
import com.seltalia.joypark.ui.fragment.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Each test starts with a fresh backend and a logged-out UserManager from ServerTest's setup.
 */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest : ServerTest() {

    @Test
    fun mineTabShowsTheAccountAndBalancesAndOpensTheTappedPromotionOnEveryPage() {
        // The balances are set on the server's user record, so the mine tab's reply carries 12000
        // coins and 3 diamonds.
        signIn().apply { coin = 12000; diamonds = 3 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping the fifth tab makes MainActivity show MyFragment; single() fails if there is
        // none or more than one.
        main.findViewById<View>(R.id.tab_rl_five).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        val root = mine.requireView()
        // 12000 coins read as 1.2元, which is 10000 coins to one yuan; the text is polled because
        // the balance arrives from the server after the fragment is shown.
        until("balances") { root.findViewById<TextView>(R.id.tv_my_gold).text.toString() == "1.2元\n我的金币 12000" }
        // The mobile 13800000000 from signIn is shown with only its first three and last four
        // digits.
        assertEquals("手机:138****0000", root.findViewById<TextView>(R.id.tv_my_id).text.toString())
        // The coupons line leads with the diamond count, 3.
        assertTrue(root.findViewById<TextView>(R.id.tv_my_coupons).text.startsWith("3张"))
        // The promotions block becomes visible only after the server's banner reply; that list is
        // then replaced by the one set below.
        until("promotions") { root.findViewById<View>(R.id.ll_hot).visibility == View.VISIBLE }

        // Nine promotions make two pages; the first cell of page two is the ninth.
        mine.showBanner(BannerBean().apply {
            // With eight cells a page, index 8 is the only entry with toUrl "water", so a tap on
            // the page-two cell proves the tap is routed by that cell's own entry.
            list = (0..8).map { i -> BannerBean.ListBean().apply { toUrl = if (i == 8) "water" else "web"; url = "https://example.org/$i"; title = "t$i" } }
        })
        val pager = root.findViewById<ViewPager>(R.id.vp_grid)
        // Moving to page two makes the ViewPager hold that page's GridView among its children.
        pager.currentItem = 1
        // Page two is picked as the one GridView whose adapter holds a single cell, since the
        // pager may also keep page one as a child, in any order.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) as GridView }.single { it.adapter.count == 1 }
        // performItemClick needs a view, so the adapter builds one for position 0; 0 is also
        // passed as the item id.
        page.performItemClick(page.adapter.getView(0, null, page), 0, 0)
        // A toUrl of "water" is routed to WaterActivity.
        assertEquals(WaterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun withdrawConfirmsThePickedAmountAndTheServerPaysItOutIntoTheRecords() {
        // The user is kept so the server-side balance can be checked after the claim.
        val user = signIn().apply { coin = 12000; diamonds = 3 }
        // The launch names tier_1 as the withdraw unit; the screen passes it on as mUnitId in the
        // activity it starts.
        val launch = Intent(RuntimeEnvironment.getApplication(), WithdrawActivity::class.java).putExtra("WITHDRAW_UNIT_ID", "tier_1")
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java, launch).setup().get()
        val options = screen.findViewById<RecyclerView>(R.id.recy_view)
        // The three withdraw options arrive from the server, so the adapter count is polled.
        until("options") { options.adapter?.itemCount == 3 }
        // A second of looper clock runs any delayed work the screen posted before its started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("tier_1", shadowOf(screen).nextStartedActivity.getStringExtra("mUnitId"))
        assertEquals(3, (options.layoutManager as GridLayoutManager).spanCount)
        // The balance here is shown as the raw coin count, not in yuan.
        assertEquals("12000", screen.findViewById<TextView>(R.id.tv_gold).text.toString())

        // With no option tapped, the button confirms tier_0, not the tier_1 the screen was
        // launched with.
        screen.findViewById<View>(R.id.tv_withdraw).performClick()
        val confirm = shadowOf(screen).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, confirm.component!!.className)
        assertEquals("tier_0", confirm.getStringExtra("mUnitId"))
        // Robolectric only records started intents, so the confirm intent is replayed into a real
        // AwardActivity.
        val award = Robolectric.buildActivity(AwardActivity::class.java, confirm).setup().get()
        // Claiming makes the server take 3000 coins and one diamond: 12000 to 9000 and 3 to 2.
        award.findViewById<View>(R.id.tvAwardHigh).performClick()
        until("paid out") { user.coin == 9000 && user.diamonds == 2 }

        val records = Robolectric.buildActivity(DrawcashRecordActivity::class.java).setup().get()
        // View type 1 at position 0 marks a withdrawal row; an empty list shows one row of type 0
        // instead.
        until("withdrawal listed") { records.findViewById<RecyclerView>(R.id.recy_drawcash).adapter!!.getItemViewType(0) == 1 }

        // The day's one withdrawal is used: every amount reads come back tomorrow.
        val again = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // Today's one withdrawal is counted as used, leaving 0.
        until("the page") { again.findViewById<TextView>(R.id.tv_withdrawal_reminder).text == "今天剩余提现0次" }
        // The button reads 明日再来 (come again tomorrow) and is disabled.
        assertEquals("明日再来", again.findViewById<TextView>(R.id.tv_withdraw).text.toString())
        assertEquals(false, again.findViewById<TextView>(R.id.tv_withdraw).isEnabled)
        // The list is measured and laid out by hand so its rows exist as children before
        // getChildAt.
        again.findViewById<RecyclerView>(R.id.recy_view).run { measure(0, 0); layout(0, 0, 1080, 1920) }
        // Tapping another option must not re-enable the button or change its text.
        again.findViewById<RecyclerView>(R.id.recy_view).getChildAt(1).findViewById<View>(R.id.bg).performClick()
        assertEquals("明日再来", again.findViewById<TextView>(R.id.tv_withdraw).text.toString())
        assertEquals(false, again.findViewById<TextView>(R.id.tv_withdraw).isEnabled)
    }
}
