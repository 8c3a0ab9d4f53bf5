/*
 * A one-method callback that LoginApi calls when an authorisation completes.
 */
package com.seltalia.joypark.login

import java.util.HashMap

/**
 * Receives the result of a third-party authorisation started through LoginApi: the platform name
 * and the user profile it returned (openid, unionid, nickname, sex, headimgurl, ...).
 */
interface BindView {
    /**
     * LoginApi ignores the returned Boolean.
     */
    fun onLogin(platform: String?, res: HashMap<String, Any>): Boolean
}
