/*
 * The text fields are nullable strings; sex is an integer that is 0 unless set.
 */
package com.seltalia.joypark.mvp.model

/** A WeChat profile as the login sends it to the server (the names are the JSON keys). */
class WXInfo {
    var unionid: String? = null
    var openid: String? = null
    var province: String? = null
    var city: String? = null
    var country: String? = null
    var headimgurl: String? = null
    var nickname: String? = null
    var sex = 0
}
