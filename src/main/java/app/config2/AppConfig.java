/*
 * Holds the upload switch, which is always enabled, and the FileProvider authority string.
 */
package app.config2;

public class AppConfig {

	/**
	 * 多媒体上传是否启用
	 */
	public static boolean isEnabled() {
		return true;
	}

	/** FileProvider authority */
	public static final String FILE_PROVIDER_AUTHORITY = "caagrade.caa.edu.cn.FileProvider";

}
