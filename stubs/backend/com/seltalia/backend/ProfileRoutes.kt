/* Stand-in backend (see Backend.kt): the signed-in user's WeChat profile and feedback. */
package com.seltalia.backend

import com.google.gson.JsonObject

fun Backend.profileRoutes() {
    route("user/editUserMsg") { call ->
        val info = gson.fromJson(call.string("wxInfo"), JsonObject::class.java)
        val openid = call.string("openid")
        if (openid.isEmpty() || info?.get("openid")?.asString != openid) return@route fail(400, "微信授权失败")
        if (users.any { it.openid == openid && it !== call.user }) return@route fail(400, "该微信已绑定其他账号")
        ok(call.user!!.apply { this.openid = openid; nickname = info.get("nickname")?.asString }.toBean())
    }
    route("user/info") { call -> ok(mapOf("nickName" to call.user!!.nickname)) }
    route("user/feedback") { call ->
        val content = call.string("content").trim()
        when {
            call.string("type").isEmpty() -> fail(400, "请选择反馈类型")
            content.length !in 5..150 -> fail(400, "反馈内容需5-150字")
            else -> ok().also { call.user!!.feedback.add(call.string("type") + ": " + content) }
        }
    }
}
