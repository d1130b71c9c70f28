package app.wechat;

/**
 * 微信相关配置
 */
public class WxConfig {

    /**
     * 微信开放平台的appId
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
