package app.webview

/**
 * The exam bridge's name for the web container it talks to.
 */
typealias IH5WebViewListener = WebBridgeView
