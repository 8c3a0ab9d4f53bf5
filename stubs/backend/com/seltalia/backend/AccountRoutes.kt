/* Stand-in backend (see Backend.kt): login, SMS codes, the device report and the agreement pages. */
package com.seltalia.backend

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange

/** Finds the device's user, or makes one for it. */
private fun Backend.deviceUser(device: String): User =
    users.firstOrNull { it.device == device } ?: newUser().also { it.device = device }

/** Gives the account a sign-in identity; a guest's first one credits the newcomer packet it was offered, once. */
private fun User.signIn(identify: User.() -> Unit): User = apply {
    val guest = mobile == null && openid == null
    identify()
    newcomerPacket?.takeIf { guest }?.let { (packetCoin, packetDi) -> coin += packetCoin; diamonds += packetDi }
    newcomerPacket = null
}

/** Checks the code sent to the mobile; a code is good once. */
private fun Backend.takeCode(mobile: String, code: String): Boolean = code.isNotEmpty() && smsCodes.remove(mobile, code)

private fun Backend.sendCode(mobile: String): Reply {
    if (!Regex("1\\d{10}").matches(mobile)) return fail(400, "请输入正确的手机号")
    val code = (100000..999999).random().toString()
    smsCodes[mobile] = code
    // The code is never sent to the phone. It is only printed to the server's console, where a
    // tester reads it to sign in.
    println("SMS to $mobile: your code is $code")
    return ok()
}

fun Backend.accountRoutes() {
    route("user/loginByDevice", open = true) { call ->
        if (call.string("device").isEmpty()) fail(400, "缺少设备信息") else ok(deviceUser(call.string("device")).toBean())
    }
    route("user/sendSmsCode", open = true) { call -> sendCode(call.string("mobile")) }
    route("user/sendSmsCodeWithType", open = true) { call -> sendCode(call.string("mobile")) }
    route("user/loginBySms", open = true) { call ->
        val mobile = call.string("mobile")
        if (!takeCode(mobile, call.string("smsCode"))) return@route fail(400, "验证码错误")
        val owner = users.firstOrNull { it.mobile == mobile }
        val current = deviceUser(call.string("device"))
        when {
            // The mobile belongs to another account than this device's: the user picks one to keep.
            owner != null && owner !== current && current.mobile == null ->
                Reply(612, "该手机号已绑定其他账号", mapOf("toKeepAnAccount" to owner.id.toString()))
            owner != null -> ok(owner.toBean())
            else -> ok(current.signIn { this.mobile = mobile }.toBean())
        }
    }
    route("user/bindMobile", open = true) { call ->
        val mobile = call.string("mobile")
        if (!takeCode(mobile, call.string("smsCode"))) return@route fail(400, "验证码错误")
        val user = users.firstOrNull { it.mobile == mobile } ?: deviceUser(call.string("device")).signIn { this.mobile = mobile }
        ok(user.toBean())
    }
    route("user/wechatLogin", open = true) { call ->
        val info = gson.fromJson(call.string("wxInfo"), JsonObject::class.java)
        val openid = info?.get("openid")?.asString ?: ""
        if (openid.isEmpty()) return@route fail(400, "微信授权失败")
        val user = users.firstOrNull { it.openid == openid }
            ?: deviceUser(call.string("device")).signIn { this.openid = openid }
        user.nickname = info.get("nickname")?.asString
        ok(user.toBean())
    }
    route("user/uploadDeviceInfo") { call ->
        call.body.entrySet().forEach { (key, value) -> call.user!!.deviceInfo[key] = value.toString().trim('"') }
        ok()
    }
}

/** The agreement pages (agreement/<name>.html), titled as the screens name them. */
private val agreements = mapOf("register" to "用户注册协议", "privacy" to "用户隐私协议")

internal fun serveAgreement(exchange: HttpExchange) = exchange.use {
    val title = agreements[it.requestURI.path.substringAfterLast('/').removeSuffix(".html")]
        ?: return@use it.sendResponseHeaders(404, -1)
    // The page holds only its title as a heading and carries no agreement text.
    it.sendHtml("<html><head><title>$title</title></head><body><h1>$title</h1></body></html>")
}
