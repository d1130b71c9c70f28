/*
 * Adds delete and screenshot-blocking options to the inherited player screen, driven by intent
 * extras. initViews builds a delete button and adds it to rootLayout; initData hides the status
 * bar and finishes when there is no intent or the inherited url is empty. It then decides whether
 * deletion is allowed and configures the button, but only if the button already exists. Confirming
 * the delete dialog removes the file through ExamVideoFiles, then either just finishes or returns
 * a RESULT_OK intent carrying the url.
 */
package cn.seltenix.caagrade.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.seltenix.aliyunplayer.YksAliPlayerActivity;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.caagrade.R;

import androidx.annotation.NonNull;

import app.exam.video.ExamVideoFiles;

import app.util.AppContextHelper;
import app.util.DensityUtils;
import app.util.StringUtils;

import app.screen.ScreenShotGuard;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public class BMVideoPlayerActivity extends YksAliPlayerActivity {

    public boolean screenShotDisabled;
    /**
     * True when the caller passes delete=true, or when a local file reports a duration of -1.
     */
    public boolean deletable;
    /**
     * True only when the caller asked for deletion; in that case the activity returns a result
     * intent instead of simply closing.
     */
    public boolean resultRequired;
    public TextView deleteButton;
    public String videoCode;
    public String videoId;

    @Override
    public void initData() {
        super.initData();

        //隐藏状态栏
        getStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR).init();

        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        //检查路径
        if(TextUtils.isEmpty(url)){
            finish();
            DialogUtils2.INSTANCE.showDefaultMessage("播放地址为空");
            return;
        }

        videoId = intent.getStringExtra("id");

        deletable = intent.getBooleanExtra("delete", false);
        resultRequired = false;
        //判断本地视频是否可以删除
        if(deletable){
            resultRequired = true;
        }else if(!url.startsWith("http://") && !url.startsWith("https://") && !url.contains(";")
                && ExamVideoFiles.getVideoDuration(url) == -1){//播放地址不是网络地址，则认为它是本地文件
            //视频文件时长异常时可以删除
            deletable = true;
        }

        screenShotDisabled = intent.getBooleanExtra("disableScreenShot",false);
        if(screenShotDisabled) {
            //开启截屏保护
            ScreenShotGuard.INSTANCE.disableScreenShot(this);
        }

        videoCode = intent.getStringExtra("videoCode");

        //删除按钮
        if(deleteButton != null){
            // The button is hidden by default and shown only when deletion is allowed; the click
            // listener is attached in either case.
            deleteButton.setVisibility(View.GONE);
            if(deletable){
                deleteButton.setVisibility(View.VISIBLE);
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null runnable belongs to the cancel button, so only the confirm button
                    // starts the deletion.
                    DialogUtils2.INSTANCE.showDualRunnableDialog("提示", "删除视频？", "取消","确认",null, new Runnable() {
                        @Override
                        public void run() {
                            if(StringUtils.isBlank(url)) {
                                DialogUtils2.INSTANCE.showSimpleDialog("文件地址为空，无法删除");
                                return;
                            }

                            boolean deleteSuc = ExamVideoFiles.deleteVideoFile(videoId,videoCode,url);
                            // Without resultRequired, the delete result is ignored and the
                            // activity just closes.
                            if(!resultRequired){
                                finish();
                            }else {
                                // The result is RESULT_OK even when deletion fails; callers tell
                                // the cases apart only by whether deleteSuccess=1 is present,
                                // while url is always included.
                                Intent intent = new Intent();
                                if(deleteSuc){
                                    DialogUtils2.INSTANCE.showDefaultMessage("删除成功");
                                    intent.putExtra("deleteSuccess",1);//删除成功
                                }
                                intent.putExtra("url",url);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        View view = findViewById(R.id.rootLayout);
        // Without a ViewGroup root no button is created, so deleteButton stays null and initData
        // skips the button setup.
        if(view == null || !(view instanceof ViewGroup)) return;

        // The button is 60 by 25 dp, converted to pixels for the current screen density.
        int width = DensityUtils.INSTANCE.dpToPx(this,60.0F);
        int height = DensityUtils.INSTANCE.dpToPx(this,25.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
        params.gravity = Gravity.TOP | Gravity.END;

        deleteButton = new TextView(this);
        deleteButton.setLayoutParams(params);

        int margin = DensityUtils.INSTANCE.dpToPx(this,15.0F);
        // The margins are set on the same params object already given to the button. With 15 dp
        // equal to 30 px, for example, this gives a top margin of 60 px and a right margin of 30
        // px.
        params.setMargins(0,margin * 2, margin,0);

        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setText("删除");
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        deleteButton.setTextColor(AppContextHelper.INSTANCE.getColorCompat(R.color.white));
        deleteButton.setBackgroundColor(AppContextHelper.INSTANCE.getColorCompat(R.color.white30));

        ((ViewGroup) view).addView(deleteButton,params);
    }

    @Override
    @NonNull
    public ImmersionBar createStatusBarConfig() {
        // reset() drops any bar settings ImmersionBar already holds for this activity, so only the
        // hide call made in initData applies.
        return ImmersionBar.with(this).reset();
    }
}
