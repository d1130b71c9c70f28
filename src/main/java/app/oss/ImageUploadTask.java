/*
 * Uploads one image to OSS as a resumable upload and keeps a local record directory when one
 * exists or can be created. The object key always ends in .jpg and is built from UploadOptions,
 * the session user and rootFolder, which the constructor takes from its rtcSwitch argument.
 * OssClientManager calls upload() through UploadCallback, and the call blocks until the outcome is
 * known. Two server status codes lead to up to three retries through prepareUpload. Progress,
 * success and errors go to the UploadProgressListener, and each step is logged with the options as
 * its scope.
 */
package app.oss;

import android.os.Environment;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import app.util.AppContextHelper;
import app.util.DateUtils2;
import app.fenrezo.db.FenreZoLogDao;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;

import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.baselibrary.model.UserSession;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;
import java.util.UUID;

public class ImageUploadTask implements OssClientManager.UploadCallback {

	public final String filePath;
	public final UploadProgressListener callback;
	public UploadOptions model;
	public String rootFolder;
	/**
	 * Kept across retries unless a status-8 failure clears it.
	 */
	public String remotePath = null;
	public String requestId = null;

	public long uploadedBytes = 0;
	public int retryCount = 0;

	public ImageUploadTask(UploadOptions model, String rtcSwitch, String filePath, UploadProgressListener callback) {
		this.model = model;
		this.rootFolder = rtcSwitch;
		this.filePath = filePath;
		this.callback = callback;
	}

	@Override
	public void upload(OSS ossClient, String oSSEndpoint, String oSSBucket) {
		if (this.remotePath == null) {
			this.remotePath = buildRemotePath();
		}
		if (this.remotePath == null || ossClient == null) {
			callback.onError(0, "参数不正确");
			return;
		}
		uploadedBytes = 0;
		logMessage("图片上传开始:" + remotePath);
		try {
			uploadedBytes = 0;
			// 优先使用外部存储下的缓存目录，无法创建时改用应用私有目录
			String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yksoss/";
			// True when a record directory exists, and decides whether the request gets one.
			boolean dirLocal;
			File file = new File(directory);
			boolean state = file.exists();
			if (!state) {
				if (file.mkdirs()) {
					dirLocal = true;
				} else {
					// Falls back to the app's own external files directory. If getExternalFilesDir
					// returns null, the exception lands in the outer catch.
					directory = AppContextHelper.INSTANCE.getActivityContext().getExternalFilesDir(null).getAbsolutePath();
					state = new File(directory).exists();
					dirLocal = state;
				}
			} else {
				dirLocal = state;
			}
			// The source file is checked only after the directory step. A missing file reports -1
			// and no request is made.
			boolean exist = new File(filePath).exists();
			if (!exist) {
				if (callback != null) {
					callback.onError(-1, "文件不存在");
				}
				logMessage("文件" + filePath + "不存在");
				return;
			}
			final long startTime = System.currentTimeMillis();
			ResumableUploadRequest request;
			if (!dirLocal) {
				// Without a record directory, no upload checkpoint is saved locally for a later
				// resume.
				request = new ResumableUploadRequest(oSSBucket, remotePath, filePath);
			} else {
				request = new ResumableUploadRequest(oSSBucket, remotePath, filePath, directory);
			}
			request.setCRC64(OSSRequest.CRC64Config.NO);
			request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {

				private long lastReportTime = 0;

				@Override
				public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
					// Only the first progress event with a positive total sets uploadedBytes, and
					// that value is what success reports.
					if (uploadedBytes < 1) {
						uploadedBytes = totalSize;
					}
					callback.onProgress(currentSize, totalSize);
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastReportTime < 4000) {
						lastReportTime = currentTime;
						return;
					}
					lastReportTime = currentTime;
				}
			});
			ossClient.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
				@Override
				public void onSuccess(ResumableUploadRequest request, ResumableUploadResult uploadResult) {
					// The success log includes the elapsed milliseconds: prepared at 1000 and
					// finished at 3500 gives time:2500.
					String fileUrl = buildUrl(oSSEndpoint);
					{
						long time = System.currentTimeMillis();
						FenreZoLogDao.saveBasicOperate("图片上传成功:" + fileUrl + ",time:" + (time - startTime));
					}
					if (callback != null) {
						callback.onSuccess(uploadedBytes, fileUrl, requestId);
					}
				}

				@Override
				public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
					String msg = "";
					if (serviceException != null) {
						msg = serviceException.toString();
						int statusCode = serviceException.getStatusCode();
						// Same rule as the put-based task: a 403 retries with the same key while
						// retryCount is below 3.
						if (statusCode == 403) {
							if (retryCount < 3) {
								retry();
								return;
							}
						} else if (statusCode == 8) {
							remotePath = null;
							if (retryCount < 3) {
								retry();
								return;
							}
						}
					}
					if (clientException != null) {
						clientException.printStackTrace();
						msg += ",clientExcepion异常：" + clientException.getMessage() + ",";
					}
					{
						long time = System.currentTimeMillis();
						FenreZoLogDao.savePublicOperate("图片上传失败，error:" + msg + ",图片信息：" + remotePath + ",time:" + (time - startTime));
					}
					if (callback != null) {
						int code = 0;
						String message = "上传失败";
						if (serviceException != null) {
							try {
								// A non-numeric error code leaves code at 0.
								code = Integer.parseInt(serviceException.getErrorCode());
							} catch (Exception e) {

							}
							message = serviceException.getRawMessage();
						}
						callback.onError(code, message);
					}
				}
			}).waitUntilFinished();
		} catch (Exception e) {
			// Any exception while preparing or waiting is logged with the scope and reported as -1
			// with a network message. No retry follows.
			logErrorMessage("图片上传过程异常，error:" + e.getMessage());
			callback.onError(-1, "网络不稳定，请重新上传");
		}
	}

	/**
	 * 构建远程目录
	 */
	public final String buildRemotePath() {
		// With no options there is no key, and upload() reports this as a parameter error.
		if (this.model == null) {
			return null;
		}
		String schoolId = this.model.getSchoolId();
		String profId = this.model.getProfId();
		String eventSchoolId = this.model.getEsId();
		// A fresh dash-free UUID on every build, so each rebuilt key also renews requestId.
		String requestId = UUID.randomUUID().toString().replace("-", "");
		this.requestId = requestId;
		String userId = UserSession.getInstance().getUserId();
		if (userId == null) {
			userId = "0";
		}
		// 环境目录前缀
		String env = UploadLauncher.getEnvPathPrefix();
		// 拼接文件(类型/环境/目录结构/文件全称)
		if (schoolId != null && profId != null && eventSchoolId != null) {
			// With ids s1, p1 and e1 and user 42, the key is
			// <rootFolder>/<env>andr/s1/p1/e1/<id>_uid42.jpg. A slave-role session adds _zs before
			// .jpg.
			if (UserSession.getInstance().isSlaveRole()) {
				return rootFolder + "/" + env + "andr/" + schoolId + "/" + profId + "/" + eventSchoolId + "/" + requestId + "_uid" + userId + "_zs.jpg";
			} else {
				return rootFolder + "/" + env + "andr/" + schoolId + "/" + profId + "/" + eventSchoolId + "/" + requestId + "_uid" + userId + ".jpg";
			}
		} else {
			String action = this.model.getAction();
			long time = DateUtils2.currentCompactDate();
			// When any id is missing, long-screenshot uploads go under <env>screenShot/<date>. All
			// others go to defaultImg/<date> with no env prefix.
			if (action != null && action.equals("screenShotLongImage")) {
				return rootFolder + "/" + env + "screenShot/" + time + "/" + requestId + "_uid" + userId + ".jpg";
			} else {
				return rootFolder + "/defaultImg/" + time + "/" + requestId + "_uid" + userId + ".jpg";
			}
		}
	}

	/**
	 * 构造Url
	 */
	public final String buildUrl(String oSSEndpoint) {
		return oSSEndpoint + "/" + remotePath;
	}

	/**
	 * 重试上传
	 */
	public final void retry() {
		retryCount++;
		// This same task is passed with type image, so retryCount and remotePath carry over.
		OssClientManager.getInstance().prepareUpload(this, "image");
	}

	@Override
	public void onRequestFailed() {
		callback.onError(0, "接口请求失败");
	}

	public final void logMessage(String message) {
		// Both loggers attach the current options as scope; the error variant writes to the public
		// scoped log.
		FenreZoLogDao.saveScopedOperate(message, this.model);
	}

	public final void logErrorMessage(String message) {
		FenreZoLogDao.savePublicScopedOperate(message, this.model);
	}

	/**
	 * 执行完毕
	 */
	public final void onFinished(boolean isSuccess, long elapsedTime, long uploadedBytes) {
	}
}
