/*
 * Shows the app's pop-ups from one singleton: message and confirm dialogs built with
 * BMDialog.Builder, a reusable progress dialog, centered toasts, and custom views placed in
 * footerless dialogs. Three slots hold the shared state: currentDialog, pendingDialog and
 * progressDialog. Many show methods first call dismissCurrentDialog, which closes currentDialog
 * and the progress dialog, so a new dialog replaces the old one; pendingDialog is closed only by
 * dismissPendingDialog, showPendingView or its own buttons. Most entry points re-post themselves
 * to the main thread when called from another thread. They then use
 * AppContextHelper.currentActivity as the dialog context and skip showing when it is null.
 */
package cn.seltenix.baselibrary.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AnyRes as ResId
import app.util.AppContextHelper
import app.debug.DebugConfig
import login.LoginCallback
import cn.seltenix.caagrade.R
import toast.ToastUtils

/**
 * 自定义弹窗工具类
 */
object DialogUtils2 {

    /**
     * Exposes the object itself as a static field, so Java callers can write
     * DialogUtils2.instance.
     */
    @JvmField
    val instance = this

    /** A message with one 知道了 button. */
    @JvmStatic
    fun showSimpleDialog(message: CharSequence?) = showNoticeDialog(message)

    /**
     * Same as showSimpleDialog: default title, and one roger button with no action.
     */
    @JvmStatic
    fun showDefaultMessage(message: CharSequence?) = showNoticeDialog(message)

    /**
     * Another alias for showNoticeDialog with no runnable.
     */
    @JvmStatic
    fun showTipDialog(message: CharSequence?) = showNoticeDialog(message)

    /** A message with one 知道了 button that runs the runnable when tapped. */
    @JvmStatic
    @JvmOverloads
    fun showRogerDialog(message: CharSequence?, runnable: Runnable? = null) = showNoticeDialog(message, runnable)

    /**
     * Same behaviour as showRogerDialog; the runnable runs after the dialog is dismissed.
     */
    @JvmStatic
    @JvmOverloads
    fun showRogerDefault(message: CharSequence?, runnable: Runnable? = null) = showNoticeDialog(message, runnable)

    /**
     * Java-facing alias for showNoticeDialog without a callback.
     */
    @JvmStatic
    fun showRogerDefaultStatic(message: CharSequence?) = showNoticeDialog(message)

    /**
     * Delegates to showToast with the short duration and without force, so open dialogs stay up.
     */
    @JvmStatic
    fun showToastDefault(message: String?) = showToast(message)

    /** Two buttons, the left one first, each running its own runnable. */
    @JvmStatic
    fun showDualRunnableDialog(
        title: CharSequence?, message: CharSequence?, leftText: CharSequence?, rightText: CharSequence?,
        leftRunnable: Runnable?, rightRunnable: Runnable?
    ) = showMessageDialog(title, message, leftText, rightText, leftRunnable, rightRunnable)

    /** Two buttons; only the first runs the runnable. */
    @JvmStatic
    fun showRunnableDialog(
        title: CharSequence?, message: CharSequence?, positiveText: CharSequence?, negativeText: CharSequence?,
        runnable: Runnable?
    ) = showMessageDialog(title, message, positiveText, negativeText, runnable)

    /** One button, under the message, that runs the runnable. */
    @JvmStatic
    fun showFooterDialog(title: CharSequence?, message: CharSequence?, buttonText: CharSequence?, runnable: Runnable?) =
        showNegativeDialog(title, message, buttonText, runnable)

    /** Confirm and cancel buttons with their actions. */
    @JvmStatic
    fun showMessageDefault(
        title: CharSequence?, message: CharSequence?, confirmText: CharSequence? = "确定",
        cancelText: CharSequence? = "取消", onConfirm: (() -> Unit)? = null, onCancel: (() -> Unit)? = null,
        isCancelable: Boolean = false
    ) = showMessageDialog(
        title, message, confirmText, cancelText, onConfirm?.let { Runnable { it() } },
        onCancel?.let { Runnable { it() } }, isCancelable
    )

    // 默认标题文字
    private val defaultTitle = "提示"

    /**
     * Title that showExitDialog always uses; the caller's text goes into the message instead.
     */
    private val networkTitle = "网络提示"
    
    // 当前显示的 Dialog
    private var currentDialog: Dialog? = null
    /**
     * Second dialog slot, used by the confirm dialog, the login view and the animated or listener
     * views. dismissCurrentDialog and dismissDialog never touch it, so it can stay up while
     * currentDialog is replaced.
     */
    private var pendingDialog: Dialog? = null

    // 进度条对话框 - 使用自定义进度对话框
    private var progressDialog: CustomProgressDialog? = null

    // 对话框监听
    private  var dialogListener : BMDialog.OnFocusLostListener? = null

    /**
     * Only builders created after this call get the listener, because createBuilder copies it into
     * each new builder. Passing null stops later dialogs from receiving it.
     */
    fun registerDialogListener(listener: BMDialog.OnFocusLostListener?){
        dialogListener = listener

    }



    /**
     * Must run on the main thread. dismissProgress and dismissCurrentDialog reach it through
     * runOnMainThread. Clearing the field lets showProgress create a new dialog next time.
     */
    private fun closeProgress() {

        progressDialog?.dismiss()
        progressDialog = null
        // Debug trace paired with the "show" log in showProgress, for matching opens and closes.
        Log.d("progressdialog","closeProgress")
    }

    /**
     * 统一的消息对话框
     */
    @JvmOverloads
    fun showMessageDialog(
        title: CharSequence? = defaultTitle,
        message: CharSequence?,
        text: CharSequence? = null,
        secondaryText: CharSequence? = Html.fromHtml(AppContextHelper.currentActivity?.getString(R.string.dialog_roger), Html.FROM_HTML_MODE_LEGACY),
        runnable: Runnable? = null,
        runnable1: Runnable? = null,
        isCancelable: Boolean = false,
        context: Context? = null
    ) {
        // A null message shows nothing. An empty but non-null message still builds a dialog.
        if (message == null) return
        // The re-posted call passes every argument except context, so on the main thread it falls
        // back to the current activity.
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread {
                showMessageDialog(
                    title,
                    message,
                    text,
                    secondaryText,
                    runnable,
                    runnable1,
                    isCancelable
                )
            }
            return
        }

        // 非调试模式下不显示网络不稳定提示
        if (!DebugConfig.enabled && title == "当前网络不太稳定哦~") {
            return
        }
        // Closes the previous currentDialog and any progress dialog first, so this dialog replaces
        // them.
        dismissCurrentDialog()
        // The builder is null when there is neither a given context nor a current activity. Every
        // later step uses ?., so nothing is shown and currentDialog becomes null.
        val builder = createBuilder(context)
        builder?.apply {

            this.title = title
            // isCancelable only drives the title icon. Back-press cancellation is fixed by
            // setCancelable(true) below.
            this.titleIconEnabled = isCancelable
            this.setMessage(message)
        }
        
        // 设置按钮
        val cancelListener = DialogInterface.OnClickListener { dialog, which ->
            handleMessageClick(runnable, runnable1, dialog, which)
        }
        
        // A null text is assumed to leave that button out, which is how the one-button variants
        // get a single button.
        builder?.positiveText = text
        builder?.positiveListener = cancelListener
        builder?.negativeText = secondaryText
        builder?.negativeListener = cancelListener

        currentDialog = builder?.create()
        currentDialog?.setCanceledOnTouchOutside(false)
        // Touching outside never closes the dialog. The back key can cancel it, and cancelling
        // runs neither runnable.
        currentDialog?.setCancelable(true)

        // Any exception from show is swallowed. currentDialog still refers to the dialog, so a
        // later dismissCurrentDialog clears it.
        try {
            currentDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 处理消息对话框点击事件
     */
    private fun handleMessageClick(
        runnable: Runnable?,
        runnable1: Runnable?,
        dialog: DialogInterface,
        which: Int
    ) {
        // Both branches dismiss before running the callback, so the callback may open a new dialog
        // without it being closed right away. Any other which value, such as a neutral button,
        // does nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                runnable?.run()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
                runnable1?.run()
            }
        }
    }

    /**
     * 仅带取消按钮的消息弹窗
     */
    fun showNegativeDialog(
        title: CharSequence? = defaultTitle,
        message: CharSequence?,
        negativeText: CharSequence? = Html.fromHtml(AppContextHelper.currentActivity?.getString(R.string.dialog_roger), Html.FROM_HTML_MODE_LEGACY),
        runnable: Runnable? = null
    ) {
        // Passes null as the positive text and null as its runnable, so only the negative button
        // is set, and it runs the given runnable.
        showMessageDialog(title, message, null, negativeText, null, runnable)
    }

    /**
     * 默认标题、仅带取消按钮的消息弹窗
     */
    fun showNoticeDialog(message: CharSequence?, runnable: Runnable? = null) {
        // Hops to the main thread before touching currentActivity, because the label string is
        // read from it.
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread { showNoticeDialog(message, runnable) }
            return
        }
        // The label comes from R.string.dialog_roger and is parsed as HTML, so markup in that
        // resource is styled on the button.
        val context = AppContextHelper.currentActivity
        val spanned = Html.fromHtml(
            context?.getString(R.string.dialog_roger),
            Html.FROM_HTML_MODE_LEGACY
        )
        // The title is always defaultTitle, and the roger label is on the negative button.
        showMessageDialog(defaultTitle, message, null, spanned, null, runnable)
    }

    /**
     * Checks the account first, then the password. Each empty field shows its own toast and leaves
     * the login dialog open for correction.
     */
    private fun confirmLogin(
        nameField: EditText,
        passwordField: EditText,
        loginCallback: LoginCallback?,
        dialogContainer: View?
    ) {
        // TextUtils.isEmpty rejects only zero-length text, so an account made only of spaces
        // passes.
        if (TextUtils.isEmpty(nameField.text)) {
            showToast("您的账号输入不可为空！")
            return
        }
        if (TextUtils.isEmpty(passwordField.text)) {
            showToast("您的密码输入不可为空！")
            return
        }
        // Dismiss dialog and call back
        dismissPendingDialog()
        // Runs after the dialog is closed and gets both fields as plain strings. With a null
        // callback the dialog just closes.
        loginCallback?.onLogin(
            nameField.getText().toString(),
            passwordField.getText().toString()
        )
    }

    /**
     * Returns at once when no progress dialog exists. Otherwise the close, including clearing the
     * field, runs through runOnMainThread, so it can be called from any thread.
     */
    fun dismissProgress() {

        if (progressDialog == null) return
        try {

            AppContextHelper.runOnMainThread {
                closeProgress()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * 在指定 Activity 中关闭正在显示的进度对话框
     */
    fun dismissProgressIn(activity: Activity?) {
        // Acts only while the dialog is showing. The activity check is left to
        // CustomProgressDialog.dismissIfActivity, and progressDialog keeps its reference.
        try {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismissIfActivity(activity)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Progress dialog
     */
    @JvmOverloads
    fun showProgress(isCancelable: Boolean = false, message: String? = null) {
        
        // Dismiss previous progress dialog if any
        dismissProgress()
        
    // Off the main thread the whole call is re-posted, so the dismissProgress above runs once on
    // each thread.
    if (AppContextHelper.isMainThread()) {
            try {
                // Reuses the existing instance when there is one, otherwise creates it through
                // CustomProgressDialog.create().
                if (progressDialog == null) {
                    progressDialog = CustomProgressDialog.create()
                }
                message?.let {
                    // A null message leaves the text alone, so a reused dialog keeps its earlier
                    // message.
                    progressDialog?.setMessage(it)
                }
                // 控制取消按钮显示
                if (isCancelable) {
                    // isCancelable only decides whether the dialog's own cancel button is visible.
                    progressDialog?.showCancelButton()
                } else {
                    progressDialog?.hideCancelButton()
                }
                // An empty cancel listener: cancelling just closes the dialog and triggers
                // nothing.
                progressDialog?.setOnCancelListener {
                }
                val activity = AppContextHelper.currentActivity
                // A destroyed current activity aborts before show. progressDialog stays set, so
                // the next showProgress reuses it.
                if (activity != null && activity.isDestroyed()) {
                    return
                }
                progressDialog?.show()
                Log.d("progressdialog","show")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            AppContextHelper.runOnMainThread { showProgress(isCancelable, message) }
        }
    }

    /**
     * 更新进度对话框的消息
     */
    fun updateProgressMessage(message: String?) {
        // No-op when no progress dialog exists. The text is set directly, so callers must be on
        // the main thread.
        val dialog = progressDialog ?: return
        dialog.setMessage(message)
    }

    // ==================== 便捷方法 ====================

    /**
     * 带消息的进度对话框
     */
    fun showProgressMessage(message: String? = null) {
        // Always non-cancelable. The message is applied only when non-null.
        showProgress(false, message)
    }

    // ==================== 通用工具方法 ====================

    @JvmOverloads
    fun showToast(message: String?, type: Int = Toast.LENGTH_SHORT, force: Boolean = false) {
        // force closes dialogs and progress even when the message is empty, so showToast(null,
        // force = true) works as a plain dismissal.
        if (force) {
            dismissCurrentDialog()
        }
        // Null or empty messages return before the thread hop, so nothing is posted for them.
        if (message.isNullOrEmpty()) return
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread {
                showToast(message, type, force)
            }
            return
        }
        try {
            // Sets gravity on ToastUtils before each toast, so every toast from here is centered.
            ToastUtils.setGravity(Gravity.CENTER)
            // Both branches call ToastUtils.show(message), so the type argument does not change
            // what is shown.
            if (type == Toast.LENGTH_LONG) {
                ToastUtils.show(message)
            } else {
                ToastUtils.show(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 确认弹窗
     */
    fun showConfirmDialog(
        title: String?,
        message: String?,
        confirmText: String?,
        cancelText: String?,
        confirmAction: Runnable?,
        cancelAction: Runnable?
    ) {
        // Re-posts the whole call to the main thread before any dialog state is touched.
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread {
                showConfirmDialog(title, message, confirmText, cancelText, confirmAction, cancelAction)
            }
            return
        }

        // Closes currentDialog and progress, but any older pendingDialog is only overwritten, not
        // closed.
        dismissCurrentDialog()
        
        // A null builder, meaning no current activity, results in pendingDialog = null and nothing
        // shown.
        val builder = createBuilder()
        builder?.title = title
        builder?.message = message

        // One listener for both buttons, split by which inside handleConfirmClick.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            handleConfirmClick(confirmAction, cancelAction, dialog, which)
        }
        
        builder?.positiveText = confirmText
        builder?.positiveListener = listener
        builder?.negativeText = cancelText
        builder?.negativeListener = listener
        
        val dialog = builder?.create()
        // Stored as pendingDialog, so dismissCurrentDialog leaves it up. Only its buttons or
        // dismissPendingDialog close it.
        pendingDialog = dialog
        pendingDialog?.setCanceledOnTouchOutside(false)
        // Neither back press nor an outside touch closes it, so one of the two buttons has to be
        // pressed.
        pendingDialog?.setCancelable(false)
        
        try {
            pendingDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 处理确认对话框点击事件
     */
    private fun handleConfirmClick(
        action: Runnable?,
        cancelAction: Runnable?,
        dialog: DialogInterface,
        which: Int
    ) {
        // The dialog closes before the action runs. A null action just closes it, and other which
        // values do nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                action?.run()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
                cancelAction?.run()
            }
        }
    }

    /**
     * 关闭当前对话框
     */
    fun dismissCurrentDialog() {
        // Also closes the progress dialog. dismissDialog is the variant that leaves progress open.
        dismissProgress()
        // Dismisses only while showing. The field is cleared either way, so a hidden dialog is
        // dropped from tracking.
        if (currentDialog?.isShowing == true) {
            try {
                currentDialog?.dismiss()
            } catch (ignore: Exception) {
            }
        }
        currentDialog = null
    }

    /**
     * Like dismissCurrentDialog but leaves the progress dialog alone. showProgressWithMessage
     * relies on this so it can keep an existing progress dialog.
     */
    fun dismissDialog() {
        if (currentDialog?.isShowing == true) {
            try {
                currentDialog?.dismiss()
            } catch (ignore: Exception) {
            }
        }
        currentDialog = null
    }
    
    /**
     * 创建对话框构建器
     */
    fun createBuilder(context: Context? = null): BMDialog.Builder? {
        // An explicit context wins over the current activity. With neither, the result is null and
        // callers end up showing nothing.
        val ctx = context ?: AppContextHelper.currentActivity
        return ctx?.let { context ->
            BMDialog.Builder(context).apply {
                // Every builder gets the listener last passed to registerDialogListener, which may
                // be null.
                dismissListener = dialogListener
            }
        }
    }
    
    /**
     * 检查当前是否有对话框显示
     */
    fun isCurrentDialogShowing(): Boolean {
        // Checks only currentDialog, not pendingDialog or progressDialog.
        return currentDialog?.isShowing == true
    }

    /**
     * 检查是否有任意对话框（包括进度对话框）显示
     */
    fun isAnyDialogShowing(): Boolean {
        // Checks the three slots in order: current, pending, progress. Dialogs that are not stored
        // in any slot, such as the exit dialog, are not counted.
        if (currentDialog?.isShowing == true) {
            return true
        }
        if (pendingDialog?.isShowing == true) {
            return true
        }
        return progressDialog?.isShowing == true
    }

    /**
     * 通过反射关闭 Android P 及以上系统的隐藏 API 警告弹窗
     */
    @SuppressLint("SoonBlockedPrivateApi", "PrivateApi", "DiscouragedPrivateApi")
    fun suppressHiddenApiWarning() {
        // API level 28 and up only, the releases that have hidden-API restrictions.
        if (Build.VERSION.SDK_INT < 28) {
            return
        }
        // Each reflective step has its own try, so a failure in the first does not skip the
        // second.
        try {
            Class.forName("android.content.pm.PackageParser\$Package")
                .getDeclaredConstructor(String::class.java)
                .isAccessible = true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            // The second step runs only below API 32. It reads the current ActivityThread through
            // its static method, then sets its mHiddenApiWarningShown flag to true.
            if (Build.VERSION.SDK_INT < 32) {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val declaredMethod = activityThreadClass.getDeclaredMethod("currentActivityThread")
                declaredMethod.isAccessible = true
                val activityThread = declaredMethod.invoke(null)
                val declaredField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown")
                declaredField.isAccessible = true
                declaredField.setBoolean(activityThread, true)
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * 显示「教师账号」登录弹窗
     */
    fun showTeacherAccountDialog(listener: LoginCallback?) {
        // No current activity means no dialog and no callback.
        val activity = AppContextHelper.currentActivity ?: return
        // The layout must contain userNameEdit, passwordEdit, leftBtn and rightBtn, or the
        // non-null lookups below fail.
        val rootView = View.inflate(activity, R.layout.dialog_teacher_account, null)

        val nameField = rootView.findViewById<EditText>(R.id.userNameEdit)
        val passwordField = rootView.findViewById<EditText>(R.id.passwordEdit)
        val cancelBtn = rootView.findViewById<Button>(R.id.leftBtn)
        val okBtn = rootView.findViewById<Button>(R.id.rightBtn)

        // The dialog is shown before the listeners are attached. Both run on this same call, so no
        // click can arrive in between.
        showPendingView(rootView)

        // Cancel only closes the dialog and never calls the LoginCallback.
        cancelBtn.setOnClickListener { dismissPendingDialog() }
        okBtn.setOnClickListener {
            // Passes the clicked button as dialogContainer. The dialog closes only after both
            // fields pass validation.
            confirmLogin(nameField, passwordField, listener, it)
        }
    }

    /**
     * 在 pendingDialog 中显示视图
     */
    fun showPendingView(contentView: View?): Dialog? {
        // 关闭所有弹窗
        dismissCurrentDialog()
        // Dismisses the old pending dialog but keeps the reference until it is replaced below.
        pendingDialog?.apply {
            try {
                dismiss()
            } catch (ignore: Exception) {
            }

        }
        // A null view returns null after the earlier dialogs have already been closed.
        if (contentView == null) return null
        contentView.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            // The view gets full width (-1) and one third of the screen height. For a 1920 px tall
            // screen, 1920 / 3 = 640 px.
            val screenHeight = AppContextHelper.getScreenSize()[1] / 3
            view.layoutParams = LinearLayout.LayoutParams(-1, screenHeight)
        }

        // setHideFooter(true) drops the builder's buttons, so the view has to provide its own
        // controls.
        val builder = createBuilder()
        builder?.setFullScreenView(contentView)
        builder?.setLayoutType(0)
        builder?.setHideFooter(true)
        try {
            // The exception is printed, and the method returns whatever pendingDialog holds by
            // then, possibly null.
            pendingDialog = builder?.create()
            pendingDialog?.setCancelable(false)
            pendingDialog?.show()

        }catch (e:Exception){
            e.printStackTrace()

        }
        return pendingDialog
    }

    /**
     * Shows the string resource through ToastUtils.showRes. No dialog is involved.
     */
    fun applyStyle(@ResId stringId: Int) {
        ToastUtils.showRes(stringId)

    }

    /**
     * 显示权限协议弹窗
     */
    fun showPermissionProtocol() {
        if (AppContextHelper.isMainThread()) {
            dismissCurrentDialog()
            // Returns after dismissCurrentDialog has already run, so a missing activity still
            // closes existing dialogs.
            val activity = AppContextHelper.currentActivity ?: return
            try {
                val view = View.inflate(activity, R.layout.dialog_permission_protocol, null)
                // Both buttons only close the dialog, and neither reports which one was pressed.
                view.findViewById<View>(R.id.positiveButton)?.setOnClickListener {
                    currentDialog?.dismiss()
                }
                view.findViewById<View>(R.id.negativeButton)?.setOnClickListener {
                    currentDialog?.dismiss()
                }
                // Screen size is read as [width, height]. The view is sized to the full width and
                // one third of the height.
                val screenWidth = AppContextHelper.getScreenSize()[0]
                val screenHeight = AppContextHelper.getScreenSize()[1] / 3
                view.layoutParams = ViewGroup.LayoutParams(screenWidth, screenHeight)

                val builder = createBuilder()
                builder?.setFullScreenView(view)
                builder?.setLayoutType(0)
                builder?.setHideFooter(true)
                // Kept in currentDialog so that the button listeners above, which read the field
                // when clicked, close this dialog.
                currentDialog = builder?.create()
                currentDialog?.setCanceledOnTouchOutside(false)
                currentDialog?.setCancelable(false)

                val window = currentDialog?.window
                val params = window?.attributes
                // Width -1 (MATCH_PARENT) on the window, and bottom gravity, make the dialog span
                // the screen along its lower edge.
                params?.width = -1
                window?.attributes = params
                window?.setGravity(Gravity.BOTTOM)

                currentDialog?.show()
            } catch (ignore: Exception) {
            }
        } else {
            AppContextHelper.runOnMainThread { showPermissionProtocol() }
        }
    }

    /**
     * 显示权限获取提示
     */
    fun showPermissionTip(
        message: String?,
        onReject: Runnable?,
        onAllow: Runnable?
    ) {
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread {showPermissionTip(message, onReject, onAllow)}
            return
        }
        dismissCurrentDialog()
        
        try {
            // A null activity is passed on to View.inflate. The resulting exception is swallowed
            // by the catch below, and nothing is shown.
            val activity = AppContextHelper.currentActivity
            val view = View.inflate(activity, R.layout.dialog_permission_tip, null)
            // The view with id title gets the fixed heading, and the view with id message gets the
            // caller's message.
            val tvMessage = view.findViewById<TextView>(R.id.title)
            tvMessage?.setText("权限获取说明")
            val tvTitle = view.findViewById<TextView>(R.id.message)
            tvTitle?.setText(message)
            
            // positiveButton is labelled 拒绝 and runs onReject. negativeButton is labelled 允许 and
            // runs onAllow.
            val btnReject = view.findViewById<Button>(R.id.positiveButton)
            btnReject?.setText("拒绝")
            btnReject?.setOnClickListener {
                // Closes first, then runs the callback, so the callback can open another dialog.
                currentDialog?.dismiss()
                onReject?.run()
            }
            
            val btnAllow = view.findViewById<Button>(R.id.negativeButton)
            btnAllow?.setText("允许")
            btnAllow?.setOnClickListener {
                currentDialog?.dismiss()
                onAllow?.run()
            }
            
            // Same sizing as showPermissionProtocol: full screen width, one third of the height,
            // at the bottom.
            val screenWidth = AppContextHelper.getScreenSize()[0]
            val screenHeight = AppContextHelper.getScreenSize()[1] / 3
            view.layoutParams = ViewGroup.LayoutParams(screenWidth, screenHeight)
            
            val builder = createBuilder()
            builder?.setFullScreenView(view)
            builder?.setLayoutType(0)
            builder?.setHideFooter(true)
            currentDialog = builder?.create()
            currentDialog?.setCanceledOnTouchOutside(false)
            // Only the two buttons can close it.
            currentDialog?.setCancelable(false)
            
            val window = currentDialog?.window
            val params = window?.attributes
            params?.width = -1
            window?.attributes = params
            window?.setGravity(Gravity.BOTTOM)
            
            currentDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 显示权限获取提示（仅处理允许回调）
     */
    fun showPermissionTipWithAction(
        message: String?,
        onAction: Runnable?
    ) {
        // Passes null for onReject, so 拒绝 only closes the dialog.
        showPermissionTip(message, null, onAction)
    }

    // ==================== 显示自定义View弹窗 ====================

    /**
     * 显示完整屏幕视图
     */
    fun showFullScreenView(contentView: View, _isCancelable: Boolean) {
        // Runs before the thread check, so off the main thread dismissCurrentDialog runs again
        // after the hop.
        dismissCurrentDialog()
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread {showFullScreenView(contentView, _isCancelable)}
            return
        }

        (contentView.parent as ViewGroup).removeView(contentView)
        // contentView must already have a parent, because the unchecked cast above throws
        // otherwise, outside any try. Its size is set to the whole screen.
        val screenWidth = AppContextHelper.getScreenSize()[0]
        val screenHeight = AppContextHelper.getScreenSize()[1]
        contentView.layoutParams = LinearLayout.LayoutParams(screenWidth, screenHeight)
        
        // Unlike the other view methods, the layout type and footer are left at the builder's
        // defaults.
        val builder = createBuilder()
        builder?.setFullScreenView(contentView)

        try {
            currentDialog = builder?.create()
            currentDialog?.setCancelable(_isCancelable)
            currentDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 显示不可取消的视图弹窗
     */
    fun showBlockingView(contentView: View) {
        // The parent removal is inside the try, so a view without a parent is swallowed and
        // nothing is shown.
        dismissCurrentDialog()
        try {
            (contentView.parent as ViewGroup).removeView(contentView)
            val builder = createBuilder()
            builder?.setFullScreenView(contentView)
            builder?.setLayoutType(0)
            builder?.setHideFooter(true)
            currentDialog = builder?.create()
            // Neither back press nor the builder's footer can close it. The view or another
            // dismiss call must do it.
            currentDialog?.setCancelable(false)
            currentDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 显示宽度铺满、高度自适应的可取消视图弹窗
     */
    fun showWrapContentView(contentView: View) {
        // No thread hop here, so callers must be on the main thread. The view must have a parent.
        dismissCurrentDialog()
        (contentView.parent as ViewGroup).removeView(contentView)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and a height that follows the
        // content.
        contentView.layoutParams = ViewGroup.LayoutParams(-1, -2)
        val builder = createBuilder()
        builder?.setFullScreenView(contentView)
        builder?.setLayoutType(0)
        builder?.setHideFooter(true)
        try {
            currentDialog = builder?.create()
            // Back press closes it.
            currentDialog?.setCancelable(true)
            currentDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 在 pendingDialog 中显示视图，可指定是否可取消
     */
    fun showCancelableView(contentView: View, isCancelable: Boolean) {
        (contentView.parent as ViewGroup).removeView(contentView)
        
        // No earlier dialog is dismissed and there is no thread hop, so an older pendingDialog is
        // overwritten while it may still be showing.
        val builder = createBuilder()
        builder?.setFullScreenView(contentView)

        try {
            pendingDialog = builder?.create()
            pendingDialog?.setCancelable(isCancelable)
            pendingDialog?.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * The activity argument is only passed along on the re-posted call. The dialog itself comes
     * from createBuilder's current activity.
     */
    fun showViewInternal(activity: Context?, contentView: View, isCancelable: Boolean) {
    // The safe-cast removal allows views with or without a parent. Height is one third of the
    // screen, as in showPendingView.
    if (AppContextHelper.isMainThread()) {
            dismissCurrentDialog()
            try {
                (contentView.parent as? ViewGroup)?.removeView(contentView)
                val screenHeight = AppContextHelper.getScreenSize()[1] / 3
                contentView.layoutParams = ViewGroup.LayoutParams(-1, screenHeight)
                
                    val builder = createBuilder()
                    builder?.setFullScreenView(contentView)
                    builder?.setLayoutType(0)
                    builder?.setHideFooter(true)
                    currentDialog = builder?.create()
                    // isCancelable controls back-press cancellation only.
                    currentDialog?.setCancelable(isCancelable)
                    currentDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            AppContextHelper.runOnMainThread { showViewInternal(activity, contentView, isCancelable) }
        }
    }

    // ==================== 屏幕视图显示 ====================

    fun showAnimatedView(contentView: View?,cancelListener: DialogInterface.OnCancelListener?) {
        // Acts only on the main thread. Calls from any other thread return without doing anything.
        if (AppContextHelper.isMainThread()) {
            dismissCurrentDialog()

            // A null view returns after the current dialog has already been closed.
            if (contentView == null)return
            try {
                if (contentView.parent != null) {
                    val parent = contentView.getParent() as ViewGroup
                    parent.removeView(contentView)
                }
                // The view is sized to one third of the screen height, but the window below is set
                // to MATCH_PARENT in both directions.
                val h: Int = AppContextHelper.getScreenSize()[1] / 3
                contentView.setLayoutParams(LinearLayout.LayoutParams(-1, h))
                // With no current activity, the !! throws a NullPointerException. The catch below
                // prints it and nothing is shown.
                val builder = createBuilder()!!
                builder.setFullScreenView(contentView)
                builder.setLayoutType(0)
                builder.setHideFooter(true)
                // Stored as pendingDialog, and cast to BMDialog on the assumption that the
                // builder's create() returns one.
                pendingDialog = builder.create()
                (pendingDialog as BMDialog).setCanceledOnTouchOutside(false)
                // 添加显示动画
                val window: Window = (pendingDialog as BMDialog).window!!
                // Applies the dialogAnim style as the window's enter and exit animation.
                window.setWindowAnimations(R.style.dialogAnim) //添加动画
                val params: WindowManager.LayoutParams = window.getAttributes()
                params.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度

                params.height = ViewGroup.LayoutParams.MATCH_PARENT //高度

                window.setAttributes(params)
                (pendingDialog as BMDialog).setOnCancelListener(cancelListener)

                (pendingDialog as BMDialog).show()
            }catch (e:Exception){
                e.printStackTrace()

            }
        }

    }

    /**
     * 显示带回调的视图
     */
    fun showViewWithListener(
        contentView: View?,
        isCancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) {
        // The second isMainThread check below is reached only on the main thread, so it never
        // returns.
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread { showViewWithListener(contentView, isCancelable, cancelListener) }
            return
        }
        if (!AppContextHelper.isMainThread()) return
        dismissCurrentDialog()
        if (contentView == null) return

        try {
            (contentView.parent as? ViewGroup)?.removeView(contentView)
            val screenHeight = AppContextHelper.getScreenSize()[1] / 3
            contentView.layoutParams = LinearLayout.LayoutParams(-1, screenHeight)

            val builder = createBuilder()
            builder?.setFullScreenView(contentView)
            builder?.setLayoutType(0)
            builder?.setHideFooter(true)
            pendingDialog = builder?.create()
            pendingDialog?.setCanceledOnTouchOutside(false)

            val window: Window? = pendingDialog?.window
            val params = window?.attributes

            // isCancelable only picks the window size: -1 (MATCH_PARENT) when true, -2
            // (WRAP_CONTENT) when false.
            if (isCancelable) {
                params?.width = -1
                params?.height = -1
            } else {
                params?.width = -2
                params?.height = -2
            }

            try {
                // Replaces the whole flags word with 32 rather than adding to the existing flags.
                params?.flags = 32
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }

            window?.attributes = params

            // Whether back press can cancel depends on a listener being supplied, not on
            // isCancelable. Cancelling then calls that listener.
            if (cancelListener != null) {
                pendingDialog?.setCancelable(true)
                pendingDialog?.setOnCancelListener(cancelListener)
            } else {
                pendingDialog?.setCancelable(false)
            }
            pendingDialog?.show()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * 显示不可取消的进度对话框
     */
    fun showProgressWithMessage(message: String?) {
        // Uses dismissDialog, not dismissCurrentDialog, so an already showing progress dialog
        // survives and is reused.
        dismissDialog()
        
        if (AppContextHelper.isMainThread()) {
            try {
                // A new instance is created when none exists or when the old one is hidden. The
                // cancel button shown here is hidden again below.
                if (progressDialog == null || progressDialog?.isShowing != true) {
                    progressDialog = CustomProgressDialog.create()
                    progressDialog?.showCancelButton()
                }
                message?.let { progressDialog?.setMessage(it) }
                progressDialog?.hideCancelButton()
                // Back press cannot close it, and the cancel button is hidden, so only
                // dismissProgress or dismissCurrentDialog can end it.
                progressDialog?.setCancelable(false)
                progressDialog?.setOnCancelListener {
                }
                progressDialog?.show()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        } else {
            AppContextHelper.runOnMainThread { showProgressWithMessage(message) }
        }
    }

    /**
     * Clears the slot even when dismiss throws, so later show calls start from a clean
     * pendingDialog.
     */
    fun dismissPendingDialog() {
        try {
            pendingDialog?.dismiss()
        } catch (ignore: Exception) {
        }
        pendingDialog = null
    }

    /**
     * 退出应用
     */
    fun exitApp(dialog: DialogInterface?, which: Int) {
        // The dialog and which are ignored. finishAffinity closes the current activity and those
        // below it in its task.
        val activity = AppContextHelper.currentActivity ?: return
        activity.finishAffinity()
    }

    /**
     * 跳转到系统设置页
     */
    fun openSettings(dialog: DialogInterface, which: Int) {
        // Opens the system settings screen. The dialog object is then written to through
        // reflection.
        val activity = AppContextHelper.currentActivity ?: return
        try {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            // 使用反射保持弹窗不被关闭
            val showingField = dialog.javaClass.superclass.getDeclaredField("mShowing")
            showingField.isAccessible = true
            showingField.set(dialog, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog built here is stored in no slot. dismissCurrentDialog and isAnyDialogShowing do
     * not see it, and only its buttons close it.
     */
    fun showExitDialog(title: String?) {
        // 先关闭其他弹窗
        dismissCurrentDialog()
        // dismissCurrentDialog above runs before the thread check, so it runs twice when called
        // off the main thread.
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread { showExitDialog(title) }
            return
        }

        try {
            val builder = createBuilder()
            // networkTitle is the fixed heading, and the caller's title becomes the message.
            builder?.title = networkTitle
            builder?.message = title

            val listener = DialogInterface.OnClickListener { dialog, which ->
                exitApp(dialog, which)
            }

            // Positive 退出 calls exitApp, and negative 设置 calls openSettings.
            builder?.positiveText = "退出"
            builder?.positiveListener = listener
            val secondListener = DialogInterface.OnClickListener { dialog, which ->
                openSettings(dialog, which)

            }
            builder?.negativeText = "设置"
            builder?.negativeListener = secondListener

            val dialog = builder?.create()
            // Outside touches do nothing, but back press is not disabled here.
            dialog?.setCanceledOnTouchOutside(false)

            try {
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun showListDialog(
        title: String?,
        items: Array<String>,
        listener: ListDialogFactory.ItemClickListener?
    ) {
        // Re-posts the call so that the action sheet is created on the main thread.
        if (!AppContextHelper.isMainThread()) {
            AppContextHelper.runOnMainThread { showListDialog(title, items, listener) }
            return
        }
        
        dismissCurrentDialog()
        
        val activity = AppContextHelper.currentActivity
        // With no current activity, currentDialog becomes null.
        // ListDialogFactory.createActionSheet builds the list and wires the item listener.
        currentDialog = if (activity != null) {
            ListDialogFactory.createActionSheet(activity, title, items, listener)
        } else {
            null
        }
        // Only this dialog kind closes when the user touches outside it.
        currentDialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * 统一入口：展示可取消的 View 弹窗
     * 
     * @param view 要展示的 View
     */
    fun showView(view: View) {
        // Always cancelable by back press, and uses the current activity.
        showViewInternal(AppContextHelper.currentActivity, view, true)
    }


    /**
     * 展示 view 弹窗，可指定是否可取消
     */
    fun showView(view: View, isCancelable: Boolean) {
        // Same as showView(view), but the caller decides whether back press cancels.
        showViewInternal(AppContextHelper.currentActivity, view, isCancelable)
    }
}
