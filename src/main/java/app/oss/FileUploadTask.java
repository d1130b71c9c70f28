/*
 * Uploads one local file to OSS with a single put request, using an object key built from the
 * session user, the UploadOptions ids and the extension. OssClientManager drives the task through
 * UploadCallback. upload() runs the request and blocks until it completes. It reports progress,
 * success with the final URL and requestId, or an error to the UploadProgressListener. On two
 * server status codes a failed put goes back to OssClientManager for up to three retries, and
 * retryCount and remotePath carry over between attempts. Successes and failures are also written
 * to FenreZoLogDao.
 */
package app.oss;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import app.util.DateUtils2;
import app.fenrezo.db.FenreZoLogDao;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;

import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.baselibrary.model.UserSession;

import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.UUID;

public class FileUploadTask implements OssClientManager.UploadCallback {

	public final String filePath;
	public final UploadProgressListener callback;
	public UploadOptions model;
	public String extension;
	public String rootFolder = "file";
	public String defaultFolder = "defaultImg";
	public String prefix = null;
	/**
	 * Object key in the bucket. It is built on the first upload and kept across retries unless a
	 * status-8 failure clears it.
	 */
	public String remotePath = null;
	/**
	 * Hex id made together with each new remotePath and passed back on success.
	 */
	public String requestId = null;

	public long uploadedBytes = 0;
	/**
	 * Counts the retries started from onFailure; no retry is started once it reaches 3.
	 */
	public int retryCount = 0;

	public FileUploadTask(UploadOptions model, String extension, String filePath, UploadProgressListener callback) {
		this.model = model;
		this.extension = extension;
		this.filePath = filePath;
		this.callback = callback;
	}

	@Override
	public void upload(OSS ossClient, String oSSEndpoint, String oSSBucket) {
		// A retry that kept its key targets the same object as the failed attempt.
		if (remotePath == null) {
			remotePath = buildRemotePath();
		}
		// The key is null only when model was null.
		if (remotePath == null || ossClient == null) {
			callback.onError(0, "参数不正确");
			return;
		}
		uploadedBytes = 0;
		final long startTime = System.currentTimeMillis();
		// The null metadata argument sends the file without extra object metadata.
		PutObjectRequest request = new PutObjectRequest(oSSBucket, remotePath, filePath, null);
		request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

			private long lastReportTime = 0;

			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				uploadedBytes = totalSize;
				if (callback != null) {
					callback.onProgress(currentSize, totalSize);
				}
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastReportTime < 4000) {
					lastReportTime = currentTime;
					return;
				}
				lastReportTime = currentTime;
			}
		});
		ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult uploadResult) {
				// The URL is the endpoint joined to the key: endpoint E and key file/a.mp4 give
				// E/file/a.mp4.
				String fileUrl = buildUrl(oSSEndpoint);
				{
					FenreZoLogDao.saveBasicOperate(prefix == null ? ("上传成功,url:" + fileUrl) : (prefix + "上传成功,url:" + fileUrl));
				}
				if (callback != null) {
					callback.onSuccess(uploadedBytes, fileUrl, requestId);
				}
				long currentTime = System.currentTimeMillis();
				onFinished(true, currentTime - startTime, uploadedBytes);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				String msg = "";
				if (serviceException != null) {
					msg = serviceException.toString();
					int statusCode = serviceException.getStatusCode();
					// A 403 retries with the same key while retryCount is 0, 1 or 2. The fourth
					// failure falls through to the error path.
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
					msg += ",clientExcepion异常:" + clientException.getMessage() + ",";
				}
				{
					String msgText = prefix == null ? ("上传失败,error:" + msg + ",信息：" + remotePath) : (prefix + "上传失败,error:" + msg + ",信息：" + remotePath);
					FenreZoLogDao.savePublicOperate(msgText);
				}
				String errorMessage = "上传失败";
				if (callback != null) {
					int code = 0;
					if (serviceException != null) {
						// A non-numeric service error code leaves code at 0. A client-only failure
						// reports 0 with the generic message.
						try {
							code = Integer.parseInt(serviceException.getErrorCode());
						} catch (Exception e) {

						}
						errorMessage = serviceException.getRawMessage();
					}
					callback.onError(code, errorMessage);
				}
				long currentTime = System.currentTimeMillis();
				onFinished(false, currentTime - startTime, 0);
			}
		}).waitUntilFinished();
	}

	/**
	 * 构建远程目录
	 */
	public final String buildRemotePath() {
		// Without options no key can be built, and upload() reports the null as a parameter error.
		if (this.model == null) {
			return null;
		}
		String schoolId = this.model.getSchoolId();
		String profId = this.model.getProfId();
		String eventSchoolId = this.model.getEsId();
		// Each call makes a new 32-character hex id and stores it, so a rebuilt key also changes
		// the requestId reported on success.
		String requestId = UUID.randomUUID().toString().replace("-", "");
		this.requestId = requestId;
		String userId = UserSession.getInstance().getUserId();
		// A missing session user is written as uid0.
		if (userId == null) {
			userId = "0";
		}
		// 环境目录前缀
		String env = UploadLauncher.getEnvPathPrefix();
		// 拼接文件(类型/环境/目录结构/文件全称)
		if (schoolId != null && profId != null && eventSchoolId != null) {
			// Example: rootFolder file, ids s1, p1 and e1, user 42 and extension mp4 give
			// file/<env>andr/s1/p1/e1/<id>_uid42.mp4. A slave-role session adds _zs before the
			// extension.
			if (UserSession.getInstance().isSlaveRole()) {
				return rootFolder + "/" + env + "andr/" + schoolId + "/" + profId + "/" + eventSchoolId + "/" + requestId + "_uid" + userId + "_zs." + extension;
			} else {
				return rootFolder + "/" + env + "andr/" + schoolId + "/" + profId + "/" + eventSchoolId + "/" + requestId + "_uid" + userId + "." + extension;
			}
		} else {
			// If any of the three ids is null, the key uses the default folder under a compact
			// date and has no env prefix, e.g. file/defaultImg/<date>/<id>_uid42.mp4.
			long time = DateUtils2.currentCompactDate();
			return rootFolder + "/" + defaultFolder + "/" + time + "/" + requestId + "_uid" + userId + "." + extension;
		}
	}

	/**
	 * 发送对象请求
	 */
	public final void sendRequest(OSS ossClient, String oSSEndpoint) {
		try {
			// Issues a synchronous HEAD request for the current key. The response is discarded and
			// any exception is only printed.
			HeadObjectRequest objectRequest = new HeadObjectRequest(oSSEndpoint, remotePath);
			ossClient.headObject(objectRequest);
		} catch (Exception e) {
			e.printStackTrace();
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
		// This same task is handed to prepareUpload with the extension as its type, so retryCount
		// and remotePath carry over.
		OssClientManager.getInstance().prepareUpload(this, extension);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setRootFolder(String folder) {
		// A null or blank name is ignored and the current folder stays.
		if (folder == null || folder.trim().length() == 0) {
			return;
		}
		rootFolder = folder;
	}

	public void setDefaultFolder(String folder) {
		if (folder == null || folder.trim().length() == 0) {
			return;
		}
		defaultFolder = folder;
	}

	@Override
	public void onRequestFailed() {
		// Through UploadCallback the manager signals that its request failed, and the listener
		// receives this as code 0.
		callback.onError(0, "接口请求失败");
	}

	/**
	 * 执行完毕
	 */
	public final void onFinished(boolean isSuccess, long elapsedTime, long uploadedBytes) {
		UserSession.getInstance().getUserId();
	}
}
