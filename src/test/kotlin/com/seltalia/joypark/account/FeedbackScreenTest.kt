/*
 * The test signs in through ServerTest, whose backend records what is sent. A four-character entry
 * shows 4/150 on the counter and is refused with a toast. After the third category is picked, a
 * longer entry is sent and reaches the backend with that category's label in front, and the box is
 * emptied.
 */
package com.seltalia.joypark.account

import android.widget.EditText
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.activitys.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackScreenTest : ServerTest() {

    @Test
    fun feedbackNeedsFiveCharactersThenIsSentWithItsCategoryAndClearsTheBox() {
        val user = signIn()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val box = screen.findViewById<EditText>(R.id.etFeedbackContent)
        box.setText("slow")
        assertEquals("4/150", screen.findViewById<TextView>(R.id.tvFeedbackCount).text.toString())
        screen.findViewById<TextView>(R.id.btn_feedback_next).performClick()
        // The later check that the backend holds a single entry shows this click sent nothing.
        assertEquals("字数太少", ShadowToast.getTextOfLatestToast())

        screen.findViewById<android.widget.RadioButton>(R.id.btn_opinion_type_3).isChecked = true
        box.setText("pages load slowly")
        screen.findViewById<TextView>(R.id.btn_feedback_next).performClick()
        // Sending goes over the network, so the test polls for the toast that follows.
        until("feedback sent") { ShadowToast.getTextOfLatestToast() == "提交成功" }
        assertEquals(listOf("功能: pages load slowly"), user.feedback)
        assertTrue(box.text.isEmpty())
    }
}
