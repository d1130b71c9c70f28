/*
 * Builds OkHttp requests and clients. Every request carries the user agent, a JSON content type,
 * the session token as the ticket header and the device udid. A request with no body is a GET, and
 * one with a body is a POST. Clients use 30-second connect, read and write timeouts.
 */
package app.http

import app.util.AppContextHelper
import app.util.DeviceInfo
import app.debug.DebugConfig
import cn.seltenix.baselibrary.model.UserSession
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object HttpClientUtil {
    fun parseHttpUrl(url: String): HttpUrl? {
        val httpUrl = HttpUrl.parse(url)
        // An unparsable string yields null. Otherwise the URL is rebuilt through its builder.
        return httpUrl?.newBuilder()?.build()
    }

    fun createRequest(url: String?, requestBody: RequestBody): Request {
        return buildRequest(null, url, requestBody)
    }

    fun buildGetRequest(url: HttpUrl?): Request {
        return buildRequest(url, null, null)
    }

    private fun buildRequest(url: HttpUrl?, urlString: String?, body: RequestBody?): Request {
        val builder = Request.Builder()
        // A string URL takes precedence over an HttpUrl.
        if (urlString != null) builder.url(urlString) else if (url != null) builder.url(url)
        val session = UserSession.getInstance()
        val token = session.getToken()
        builder.header("User-Agent", DeviceInfo.getUserAgent(null))
        builder.addHeader("content-type", "application/json")
        builder.addHeader("ticket", token.toString())
        // Requires AppContextHelper.appContext to be set, or the !! throws.
        builder.addHeader("udid", DeviceInfo.getUdid(AppContextHelper.appContext!!))
        return if (body == null) builder.get().build() else builder.post(body).build()
    }

    fun createClient(): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS)
        // Proxy.NO_PROXY makes the client bypass any system proxy when the debug switch asks for
        // it.
        if (DebugConfig.isProxyDisabled()) {
            clientBuilder.proxy(Proxy.NO_PROXY)
        }
        return clientBuilder.build()
    }
}
