/*
 * Feedback form with a content box, a live character counter capped at 150, a phone field and a
 * submit button. The text watcher keeps the counter in sync and trims input that goes past the
 * cap. On submit, the phone and then the content are checked in order, and the first failed check
 * shows a toast and stops. Only when every check passes are both strings handed to the
 * FeedbackPresenter that createPresenter builds with this activity.
 */
package cn.seltenix.caagrade.activity.app

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.activity.ActivityResource
import app.base.ViewClickHelper
import app.mvp.MvpActivity
import app.order.FeedbackPresenter
import app.util.StringUtils
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.caagrade.R

class FeedbackActivity : MvpActivity<ActivityResource>() {

    var submitView: View? = null
    var countView: TextView? = null
    var contentEdit: EditText? = null
    var phoneEdit: EditText? = null

    override fun getLayoutId(): Int {
        return R.layout.act_app_feedback
    }

    override fun createPresenter(): FeedbackPresenter {
        return FeedbackPresenter(this)
    }

    override fun initData() {

    }

    override fun initViews() {
        submitView = findViewById<View>(R.id.submitBtn)
        countView = findViewById<TextView>(R.id.count)
        contentEdit = findViewById<EditText>(R.id.content)
        phoneEdit = findViewById<EditText>(R.id.phone)

        // One limit serves both the "n/150" counter text and the trimming check below.
        val maxCount = 150
        contentEdit?.addTextChangedListener(object : TextWatcher {
            private var previousText: CharSequence? = null
            private var selectionStart = 0
            private var selectionEnd = 0
            private var textLength = 0

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Keeps the changed text so afterTextChanged can test its length against maxCount.
                previousText = s
            }

            override fun afterTextChanged(s: Editable) {
                // The counter shows the length after every edit, for example "42/150".
                textLength = s.length
                countView?.text =  textLength.toString() + "/" + maxCount
                selectionStart = contentEdit!!.selectionStart
                selectionEnd = contentEdit!!.selectionEnd

                // 超出字数时删除刚输入的字符
                if (previousText!!.length > maxCount) {
                    // Deletes from one before the selection start through the selection end. With
                    // 151 characters and the cursor at 151, index 150 is removed and 150
                    // characters remain. The setText call below runs this watcher again with the
                    // shorter text.
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionEnd
                    contentEdit?.setText(s)
                    contentEdit?.setSelection(tempSelection)
                }
            }
        })
        ViewClickHelper.bindClickViews(this, submitView)
    }

    override fun onViewClickListener(view: View) {
        if (view == submitView) {
            val phoneStr = phoneEdit?.text.toString()
            // Checks run in a fixed order: empty phone, phone format, empty content, then content
            // length.
            if (phoneStr.isEmpty()) {
                DialogUtils2.showToastDefault("请输入手机号")
                return
            }
            if (!StringUtils.isPhoneNumber(phoneStr)) {
                DialogUtils2.showToastDefault("请正确输入手机号")
                return
            }

            val contentStr = contentEdit?.text.toString()
            if (contentStr.isEmpty()) {
                DialogUtils2.showToastDefault("请输入反馈内容")
                return
            }
            // Content of four characters or fewer is rejected, so "abcde" is the shortest text
            // that passes.
            if (contentStr.length < 5) {
                DialogUtils2.showToastDefault("请正确输入反馈内容")
                return
            }

            (presenter as FeedbackPresenter?)?.submitFeedback(phoneStr, contentStr)
        }
    }

    override fun getTitleText(): String {
        return "意见反馈"
    }

}
