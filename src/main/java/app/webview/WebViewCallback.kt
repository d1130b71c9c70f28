package app.webview

/**
 * The web screens' side of the bridge contract: the screens and their proxy implement the same
 * WebBridgeView that the JS bridges call.
 */
typealias WebViewCallback = WebBridgeView
