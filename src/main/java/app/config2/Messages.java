/*
 * Groups the Chinese prompt strings shown to users into nested holders by topic: payment, photo
 * and video selection, orders and downloads. The strings are compile-time constants that callers
 * read as static fields. The outer class and each holder also expose an eagerly created shared
 * INSTANCE.
 */
package app.config2;

import org.jetbrains.annotations.NotNull;

public final class Messages {

	/**
	 * Created when the class loads. The class has no instance members, so this object only serves
	 * callers that need an instance.
	 */
	@NotNull
	public static final Messages INSTANCE = new Messages();

	/**
	 * Texts shown around a payment attempt: one while each of the two payment apps is being
	 * called, then failure, cancellation or success.
	 */
	public static final class PayMessages {

		@NotNull
		public static final String CALLING_ALIPAY = "正在调用支付宝...";

		@NotNull
		public static final String CALLING_WECHAT = "正在调用微信...";

		@NotNull
		public static final String PAY_FAILED = "支付失败";

		@NotNull
		public static final String PAY_CANCELLED = "取消支付";

		@NotNull
		public static final String PAY_SUCCEEDED = "支付成功";

		@NotNull
		public static final PayMessages INSTANCE = new PayMessages();
	}

	public static final class PhotoMessages {

		@NotNull
		public static final String NO_PHOTO_SELECTED = "您没有选择任何照片";

		@NotNull
		public static final String NO_VIDEO_SELECTED = "您没有选择任何视频";

		@NotNull
		public static final String INVALID_IMAGE_URL = "图片地址异常，请重试";

		@NotNull
		public static final String SELECT_IMAGE_FIRST = "请先选择图片";

		@NotNull
		public static final String QR_CODE_NOT_ALLOWED = "不能上传二维码图片";

		@NotNull
		public static final PhotoMessages INSTANCE = new PhotoMessages();
	}

	public static final class OrderMessages {

		@NotNull
		public static final String ORDER_EXPIRED = "该订单已过期";

		@NotNull
		public static final String SELECT_PAY_METHOD = "请选择支付方式";

		@NotNull
		public static final String INVALID_ORDER_DATA = "当前订单数据有误";

		@NotNull
		public static final OrderMessages INSTANCE = new OrderMessages();
	}

	public static final class DownloadMessages {

		@NotNull
		public static final String LOCAL_IMAGE_NO_DOWNLOAD = "本地图片无需下载";

		@NotNull
		public static final DownloadMessages INSTANCE = new DownloadMessages();
	}
}
