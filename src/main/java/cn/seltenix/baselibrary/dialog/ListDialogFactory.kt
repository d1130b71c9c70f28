/*
 * Builds bottom action-sheet dialogs from an array of strings and reads screen size from an
 * Activity's display metrics. createActionSheet inflates dialog_actionsheet, shows or hides the
 * title, and fills dialogLayout with one clickable TextView per item, separated by 1-pixel
 * dividers. It then sizes the window to the full screen width, anchors it at the bottom and shows
 * it. Item taps dismiss the dialog before reporting the index and text through ItemClickListener.
 */
package cn.seltenix.baselibrary.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.seltenix.caagrade.R

object ListDialogFactory {
    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        val dm = DisplayMetrics()
        (context as Activity).getWindowManager()
            .getDefaultDisplay().getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        (context as Activity).getWindowManager()
            .getDefaultDisplay().getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * 仿IOS的底部弹出框
     */
    fun createActionSheet(
        mContext: Context, title: String?, items: Array<String>,
        listener: ItemClickListener?
    ): Dialog {
        val dialog =
            Dialog(mContext, R.style.YXCommonDialogStyle)
        // Neither back press nor outside taps cancel the sheet; it closes through an item tap or
        // the ok view.
        dialog.setCancelable(false)
        val inflater = LayoutInflater.from(mContext)
        val layout = inflater.inflate(
            R.layout.dialog_actionsheet,
            null
        )
        dialog.setContentView(layout)
        // A null title, or one that trims to nothing such as "  ", hides both the title and its
        // divider; the trim drops every character up to and including space.
        if (title != null) {
            if (!title.trim { it <= ' ' }.isEmpty()) {
                val titleView = layout.findViewById<TextView>(R.id.title)
                titleView.text = title
            } else {
                val titleView = layout
                    .findViewById<View>(R.id.title)
                titleView.visibility = View.GONE
                val titleDivider = layout
                    .findViewById<View>(R.id.title_divider)
                titleDivider.visibility = View.GONE
            }
        } else {
            val titleView = layout
                .findViewById<View>(R.id.title)
            titleView.visibility = View.GONE
            val titleDivider = layout
                .findViewById<View>(R.id.title_divider)
            titleDivider.visibility = View.GONE
        }
        val dialogLayout = layout
            .findViewById<LinearLayout>(R.id.dialogLayout)
        // Existing children are removed so only the generated rows remain.
        dialogLayout.removeAllViews()
        val dvHei = 1
        val length = items.size
        val res = mContext.getResources()
        val dm = res.displayMetrics
        for (i in items.indices) {
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.rightMargin = dvHei
            val tv = TextView(mContext)
            // The row's id is its array index, so for items ["A","B","C"] tapping "B" reports id 1
            // with text "B".
            tv.id = i
            tv.setLayoutParams(param)
            tv.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                16f
            )
            tv.text = items[i]
            tv.setTextColor(Color.parseColor("#222222"))
            val dp_10 = res.getDimensionPixelSize(R.dimen.dp_10)
            tv.setPadding(dp_10, dp_10, dp_10, dp_10)
            tv.isSingleLine = true
            tv.gravity = Gravity.CENTER
            tv.setBackgroundColor(-0x1)
            tv.setOnClickListener { v: View? ->
                dialog.dismiss()
                if (listener != null) {
                    listener.onItemClick(tv.id, tv.text.toString())
                }
            }
            dialogLayout.addView(tv)

            //line
            if (i != length - 1) {
                val dv = TextView(mContext)
                val param_dv = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dvHei
                )
                dv.layoutParams = param_dv
                dv.setBackgroundResource(R.color.color_e2e2e2)
                dialogLayout.addView(dv)
            }
        }
        layout.findViewById<View>(R.id.ok).setOnClickListener { v: View? -> dialog.dismiss() }
        val w = dialog.window
        val lp = w?.attributes
        // The width comes from the Activity's display metrics, so the sheet spans the full screen
        // width.
        lp?.width = getScreenWidth(mContext)
        w?.setGravity(Gravity.BOTTOM)
        w?.setWindowAnimations(R.style.dialogAnim)
        w?.setAttributes(lp)
        // An exception from show is discarded, and the dialog is still returned to the caller.
        try {
            dialog.show()
        } catch (_: Exception) {
        }
        return dialog
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.getResources().displayMetrics
            .density
        return (dp * density + 0.5f).toInt()
    }

    interface ItemClickListener {
        fun onItemClick(id: Int, values: String?)
    }

    interface ViewItemClickListener {
        fun onViewItemClick(view: View?, id: Int, values: String?)
    }

    interface ConfirmListener {
        fun confirm()
    }

    interface ActionSheetListener {
        fun cancel()
        fun onItemSelected(id: Int, values: String?)
    }
}
