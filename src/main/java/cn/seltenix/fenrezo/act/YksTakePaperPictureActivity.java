/*
 * Collects two photos of blank exam paper for one subject record before the user may go on. On
 * start it reloads any pending photos stored for that record. Tapping an empty slot opens the
 * camera, and the camera result fills the slot chosen by currentPage. Closing a slot clears it.
 * The next button is enabled only when both slots have a path, and it saves both paths and marks
 * success. finish always returns RESULT_OK, with the outcome in the "result" extra.
 */
package cn.seltenix.fenrezo.act;

import imageload.ImageLoadCallback;
import app.mvp.BaseActivity2;
import app.picture.PictureSelectHelper;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.PaperPictureStore;
import app.util.ClickGuard;
import app.util.ListUtils;
import app.image.ImageUtils;
import androidx.annotation.NonNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.seltenix.fenrezo.model.ExamPhotoInfo;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class YksTakePaperPictureActivity extends BaseActivity2 {
    /**
     * 照片数量
     */
    public static final int PAGE_COUNT = 2;
    public static final int FIRST_PAGE_INDEX = PAGE_COUNT - 1;
    public ImageView firstImageView;
    public ImageView secondImageView;
    public View firstCloseView;
    public View secondCloseView;
    public String firstImagePath;
    public String secondImagePath;
    public int currentPage = 0;
    /**
     * Starts at 2, and only the next button changes it to 1; finish sends it to the caller.
     */
    public int resultCode = 2;
    public Button nextButton;
    /**
     * These flags are set only by the saved-picture loads. Each load enables next only after the
     * other load has also succeeded.
     */
    public boolean firstImageLoaded = false;
    public boolean secondImageLoaded = false;
    public String subjectRecordId;

    @Override
    public int getLayoutId() {
        return R.layout.act_fenrezo_take_paper_picture;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without an intent there is no record id, so no saved pictures load.
        if (intent == null) {
            return;
        }
        subjectRecordId = intent.getStringExtra("subjectRecordId");
        // loadSavedPictures writes into the image views, so they must already be bound when this
        // runs.
        loadSavedPictures();
    }

    @Override
    public void initViews() {
        firstImageView = findViewById(R.id.img1);
        secondImageView = findViewById(R.id.img2);
        firstCloseView = findViewById(R.id.closeImg1);
        secondCloseView = findViewById(R.id.closeImg2);
        nextButton = (Button) findViewById(R.id.nextBtn);
        // Stays disabled until both pages have a path.
        nextButton.setEnabled(false);
        setClickIds(R.id.img1, R.id.img2, R.id.closeImg1, R.id.closeImg2, R.id.nextBtn);
    }

    @Override
    public String getTitleText() {
        return "上传空白考试用纸";
    }

    @Override
    public void finish() {
        setResultCode();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and any request code other than 909, are ignored.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 909) {
            Log.d("CustomCamera", "耗时间：onActivityResult 拍照回调");
            // 结果回调
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            if (ListUtils.isListEmpty(selectList)) return;
            LocalMedia localMedia = selectList.get(0);
            if (localMedia == null) return;
            String path;
            // A cropped but uncompressed image uses the crop path, any compressed image uses the
            // compress path, and otherwise the real path is used.
            if (localMedia.isCut() && !localMedia.isCompressed()) {
                path = localMedia.getCutPath();
            } else if (localMedia.isCompressed() || localMedia.isCut() && localMedia.isCompressed()) {
                path = localMedia.getCompressPath();
            } else {
                path = localMedia.getRealPath();
            }
            // currentPage comes from the last image tap: 0 fills the first slot and anything else
            // fills the second.
            if (currentPage == 0) {
                firstImagePath = path;
                firstCloseView.setVisibility(View.VISIBLE);
                ImageUtils.Companion.loadImage(firstImageView, path);
            } else {
                secondImagePath = path;
                secondCloseView.setVisibility(View.VISIBLE);
                ImageUtils.Companion.loadImage(secondImageView, path);
            }
            // Both paths must be non-empty; e.g. a first photo alone leaves next disabled.
            nextButton.setEnabled((firstImagePath != null && firstImagePath.length() > 0)
                    && (secondImagePath != null && secondImagePath.length() > 0));
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out always reports 2, even after a save.
        resultCode = 2;
        super.onBackPressed();
    }

    @Override
    public void onViewClickListener(@NonNull View v) {
        super.onViewClickListener(v);
        // Fast repeat clicks are dropped before any branch runs.
        if (ClickGuard.INSTANCE.isFastClick(v)) return;
        int id = v.getId();
        if (id == R.id.img1) {
            currentPage = 0;
            // 第一页图片不存在（没拍摄过）时，才出现照相界面，否则不出现照相界面
            if (firstImagePath == null) {
                openCamera();
            }
        } else if (id == R.id.img2) {
            currentPage = 1;
            // 第二页图片不存在（没拍摄过）时，才出现照相界面，否则不出现照相界面
            if (secondImagePath == null) {
                openCamera();
            }
        } else if (id == R.id.closeImg1) {
            // Clearing a slot disables next and resets its loaded flag, so the slot must be filled
            // again, and a tap on it now opens the camera.
            firstImagePath = null;
            firstImageLoaded = false;
            nextButton.setEnabled(false);
            firstCloseView.setVisibility(View.GONE);
            firstImageView.setImageResource(R.drawable.ic_video_exam_img_placeholder);
        } else if (id == R.id.closeImg2) {
            secondImagePath = null;
            secondImageLoaded = false;
            nextButton.setEnabled(false);
            secondCloseView.setVisibility(View.GONE);
            secondImageView.setImageResource(R.drawable.ic_video_exam_img_placeholder);
        } else if (id == R.id.nextBtn) {
            // Both paths are saved under the record id, then finish returns 1.
            PaperPictureStore.savePicturePaths(subjectRecordId, firstImagePath, secondImagePath);
            resultCode = 1;
            finish();
        }
    }

    public final void loadSavedPictures() {
        // A missing record id, or no pending entry, leaves both slots empty.
        if (subjectRecordId == null || subjectRecordId.length() == 0) {
            return;
        }
        ExamPhotoInfo existing = PaperPictureStore.findLatestPending(subjectRecordId);
        if (existing == null) {
            return;
        }
        String pic1Url = existing.getPic1Path();
        String pic2Url = existing.getPic2Path();
        // Loads are asynchronous, and whichever succeeds second enables next. A failed load leaves
        // the path null, so tapping that slot opens the camera.
        if (pic1Url != null && pic1Url.length() > 0) {
            ImageUtils.Companion.loadImageWithCallback(firstImageView, pic1Url, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView iv, Bitmap bitmap) {
                    // download_completed
                    firstImagePath = pic1Url;
                    firstCloseView.setVisibility(View.VISIBLE);
                    iv.setImageBitmap(bitmap);
                    firstImageLoaded = true;
                    if (secondImageLoaded) {
                        nextButton.setEnabled(true);
                    }
                }

                @Override
                public void onLoadFailed(ImageView iv, String url, String error) {
                    // set_error_placeholder
                    iv.setImageResource(R.drawable.ic_video_exam_img_placeholder);
                }
            });
        }
        if (pic2Url != null && pic2Url.length() > 0) {
            ImageUtils.Companion.loadImageWithCallback(secondImageView, pic2Url, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView iv, Bitmap bitmap) {
                    // download_completed
                    secondImagePath = pic2Url;
                    secondCloseView.setVisibility(View.VISIBLE);
                    iv.setImageBitmap(bitmap);
                    secondImageLoaded = true;
                    if (firstImageLoaded) {
                        nextButton.setEnabled(true);
                    }
                }

                @Override
                public void onLoadFailed(ImageView iv, String url, String error) {
                    // set_error_placeholder
                    iv.setImageResource(R.drawable.ic_video_exam_img_placeholder);
                }
            });
        }
    }

    public final void setResultCode() {
        // The result code is always RESULT_OK; callers read the "result" extra (1 saved, 2
        // otherwise).
        Intent data = new Intent();
        data.putExtra("result", resultCode);
        setResult(RESULT_OK, data);
    }


    /**
     * 打开相机
     */
    public final void openCamera() {
        // A failure to open the camera is only printed, and the page stays as it was.
        try {
            PictureSelectHelper.Companion.openCameraWithPermission(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
