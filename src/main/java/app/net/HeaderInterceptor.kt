/*
 * OkHttp interceptor that rebuilds the headers of each outgoing request. It removes any "newSign"
 * header and folds its value with the session token into a "token" header, adds the device id when
 * one exists, adds a millisecond timestamp under "rd" and swaps in its own User-Agent.
 */
package app.net

import okhttp3.Interceptor
import okhttp3.Response
import com.live.voice_room.app.App
import nk.UserSession
import util.DeviceInfo
import util.EmulatorDetector

//拦截
class HeaderInterceptor : Interceptor {

    /**
     * Built once per interceptor instance from device model, OS version, a fixed string and the
     * emulator check, so later changes are not picked up.
     */
    val userAgent: String = buildString {
        append(DeviceInfo.getDeviceModel())
        append("; Android ").append(DeviceInfo.getSystemVersion())
        append("; 2025-09-01 19:08:32")
        append("; Emulator=").append(EmulatorDetector.isEmulator(App.getContext()))
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        var oldSign = ""
        // oldSign stays empty when no newSign header exists. Example: token "abc" and sign "s1"
        // give "abc|s1"; no token gives "s1|s1"; neither gives "|".
        request.headers.names().forEach {
            if (it == "newSign") {
                oldSign = request.headers.get(it).toString()
                builder.removeHeader("newSign")
            }
        }

        val token = UserSession.getToken()
        val dataSign = if(token.isNotEmpty()) {
            "$token|$oldSign"
        }else{
            "$oldSign|$oldSign"
        }
        builder.addHeader("token", dataSign)

        val deviceId = UserSession.getDeviceId()
        if (deviceId.isNotEmpty()) {
            builder.addHeader("deviceId", deviceId)
        }

        builder.addHeader("rd", System.currentTimeMillis().toString())
        // Removing first leaves exactly one User-Agent instead of adding a second value next to
        // the caller's.
        builder.removeHeader("User-Agent")
        builder.addHeader("User-Agent", userAgent)

        return chain.proceed(builder.build())
    }
}
