/*
 * Collects a feedback category and a text of 5 to 150 trimmed characters, then submits them
 * through FeedbackPresenter. initData sets up the title bar, focuses the input, registers the
 * listeners and attaches the presenter, and onDestroy detaches it again. The radio group keeps
 * opinionType current. A text watcher caps the input and updates the counter. The submit button
 * validates the text before calling submitFeedback, and onDataLoaded is the SimpleView callback
 * that confirms success and clears the input.
 */
package com.seltalia.joypark.ui.activitys

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup
import com.seltalia.joypark.R
import com.seltalia.joypark.login.presenter.FeedbackPresenter
import com.seltalia.joypark.mvp.view.SimpleView
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feekback.*

class FeedbackActivity : BaseActivity(), View.OnClickListener, SimpleView {
    // Created on first use, which is the attachView call at the end of initData.
    private val feedbackPresenter: FeedbackPresenter by lazy {
        FeedbackPresenter()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_feekback
    }


    override fun initData() {
        tv_title.text = "意见反馈"
        iv_left_icon.visibility= View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)

        etFeedbackContent.isFocusable = true
        etFeedbackContent.isFocusableInTouchMode = true
        etFeedbackContent.requestFocus()

        initListener()

        feedbackPresenter.attachView(this)
    }

    private fun initListener(){
        iv_left_icon.setOnClickListener(this)
        btn_feedback_next.setOnClickListener(this)

        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onOpinionTypeChecked(group, checkedId)
        }

        etFeedbackContent.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The length is measured after trimming characters at or below a space, but the
                // cut is taken from the untrimmed text. For example, pasting 160 characters keeps
                // the first 150, puts the cursor at 150 and shows a toast. The setText call runs
                // this watcher again, and since the length is then at most 150 it does not repeat.
                if (s.toString().trim { it <= ' ' }.length>maxLength){
                    etFeedbackContent.setText(s.toString().substring(0,maxLength))
                    etFeedbackContent.setSelection(maxLength)
                    showToast("您最多能输入150个字")
                }
                // The counter shows the untrimmed length, so leading or trailing spaces count here
                // even though validation ignores them.
                tvFeedbackCount.text = "${etFeedbackContent.text.toString().length}/150"
            }

        })

    }

    private val minLength=5
    private val maxLength=150

    override fun onDataLoaded() {
        showToast("提交成功")
        // Clearing the text fires the watcher, which resets the counter to 0/150.
        etFeedbackContent.setText("")
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_feedback_next->{
                // The checks run in order: empty, then fewer than minLength, then more than
                // maxLength. For example, "  abc " trims to 3 characters and is rejected as too
                // short before any request is made.
                val content = etFeedbackContent.text.toString().trim { it <= ' ' }

                if (TextUtils.isEmpty(content)){
                    showToast("请输入反馈内容")
                    return
                }
                if (content.length<minLength){
                    showToast("字数太少")
                    return
                }
                if (content.length>maxLength){
                    showToast("字数太多")
                    return
                }

                feedbackPresenter.submitFeedback(opinionType,content)
            }
            R.id.iv_left_icon->{
                finish()
            }
        }
    }

    // The category label sent with the feedback keeps this first value until the radio group
    // reports a change.
    private var opinionType="界面"
    private fun onOpinionTypeChecked(
        group: RadioGroup,
        checkedId: Int
    ) {
        // An id other than the four buttons leaves the previous value unchanged.
        when (checkedId) {
            R.id.btn_opinion_type_1 -> {
                opinionType = "界面"
            }
            R.id.btn_opinion_type_2 -> {
                opinionType = "体验"
            }
            R.id.btn_opinion_type_3 -> {
                opinionType = "功能"
            }
            R.id.btn_opinion_type_4 -> {
                opinionType = "其他"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        feedbackPresenter.detachView()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }
}
