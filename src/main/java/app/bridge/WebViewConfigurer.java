/*
 * Wires a YksWebView for the app's H5 pages. It attaches three JS bridge objects under fixed names
 * and routes every page load through the payment helper's scheme check. It adds an image-tap
 * handler only if none is set, then applies the clients as the last step.
 */
package app.bridge;

import cn.seltenix.caagrade.x5webview.YksWebView;

import java.util.ArrayList;

import app.pay2.PayHelper;

import app.check.ImageUrlParser;

import app.jsapi.H5Bridge;

import app.jsapi.UserBridge;

import app.jsapi.VideoWebViewJsObject;

import app.webbridge.ImageClickListener;

import app.webbridge.StringFilter;

import app.webbridge.StringResultCallback;

public class WebViewConfigurer {

    /**
     * 为YksWebView配置JS Bridge
     *
     * @param webView    待装配的WebView实例
     * @param callback   交给视频 JS Bridge 的回调
     */
    public static void setup(YksWebView webView, StringResultCallback callback) {
        // A null view is ignored, so callers need not check first.
        if (webView == null) {
            return;
        }
        //装载H5页面适用的Bridge
        H5Bridge h5Bridge = new H5Bridge();
        UserBridge userBridge = new UserBridge();
        //挂载视频播放器相关JS Bridge
        VideoWebViewJsObject videoJavaScriptObject = new VideoWebViewJsObject();
        videoJavaScriptObject.setImageScaler(callback);
        //h5与Java交互
        webView.addJsBridge(h5Bridge, "artapp");
        webView.addJsBridge(userBridge, "artapp_user");
        webView.addJsBridge(videoJavaScriptObject, "artapp_video");
        //H5链接加载过滤
        webView.setLoadingListener(new StringFilter() {
            @Override
            public boolean accept(String url) {
                // The filter's answer is whatever the Alipay scheme handler returns for this URL.
                return PayHelper.INSTANCE.openAlipayScheme(url);
            }
        });
        //WebView页面内图片点击监听
        if (webView.getImgOnClickListener() == null) {
            webView.setImgOnClickListener(new ImageClickListener() {
                @Override
                public void onImageClick(String imgUrl) {
                    // The tapped URL is wrapped in a one-element list because the parser takes a
                    // list.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(imgUrl);
                    ImageUrlParser.wrapUrls(list);
                }
            });
        }
        webView.applyClients();
    }
}
