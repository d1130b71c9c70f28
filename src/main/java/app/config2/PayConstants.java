/*
 * Holds the string codes for payment success, failure and cancellation, plus a default image URL,
 * with an eagerly created shared INSTANCE.
 */
package app.config2;

import org.jetbrains.annotations.NotNull;

public final class PayConstants {

	@NotNull
	public static final String PAY_SUCCESS = "paySuccess";

	@NotNull
	public static final String PAY_FAIL = "payFail";

	@NotNull
	public static final String PAY_CANCEL = "payCancel";

	@NotNull
	public static final String DEFAULT_IMAGE_URL = "http://img.example/pr/2022-05-11/047228c4ecb74204ab6b429436f7eb14.png";

	@NotNull
	public static final PayConstants INSTANCE = new PayConstants();
}
