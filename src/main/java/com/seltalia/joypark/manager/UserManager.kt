/*
 * Reads the user from its saved JSON on every access, so each property reflects the last saveUser
 * or logout at once. A user that reads as null gives empty strings for the ids and the token. Coin
 * and diamond counts and the show-click flag sit under their own keys beside the user.
 */
package com.seltalia.joypark.manager

import com.seltalia.joypark.mvp.model.UserBean
import lib.common.base.utils.json.JsonUtils

/**
 * The signed-in user. The user a login returns is kept in the tray store, so it is still there
 * after a restart until [logout]. A device (guest) login gives a user id and token; the user counts
 * as logged in once a mobile or WeChat account is bound.
 */
class UserManager {
    private val store get() = TrayPreferenceManager.getTrayStorage()
    /**
     * Parsed anew on each read, so two getters in a row each parse the stored JSON.
     */
    private val user: UserBean? get() = JsonUtils.fromJson(store.getString(KEY_USER, null), UserBean::class.java)

    fun saveUser(user: UserBean) = store.putString(KEY_USER, JsonUtils.toJson(user))

    val userId: String get() = user?.userId ?: ""
    val token: String get() = user?.token ?: ""
    val mobile: String get() = user?.mobile ?: ""
    val wxOpenid: String get() = user?.wxOpenid ?: ""
    val wxName: String get() = user?.wxName ?: ""
    val avatar: String? get() = user?.avatar

    /**
     * Either bound account is enough; a user with only a WeChat openid counts as logged in.
     */
    fun isLogin(): Boolean = mobile.isNotEmpty() || wxOpenid.isNotEmpty()

    /** The coin balance last shown, as a whole number string. */
    var coin: String
        get() = store.getString(KEY_COIN, null) ?: "0"
        set(value) = store.putString(KEY_COIN, value)

    var diamonds: String
        get() = store.getString(KEY_DIAMONDS, null) ?: "0"
        set(value) = store.putString(KEY_DIAMONDS, value)

    /** Whether the click hint is laid over the express ads (the server's showClick flag). */
    fun setShowClick(show: Boolean) = store.putBoolean(KEY_SHOW_CLICK, show)

    /**
     * Reads the flag that setShowClick writes.
     */
    fun isShredHairVisible(): Boolean = store.getBoolean(KEY_SHOW_CLICK, false)

    /**
     * Only the user, coin and diamond keys are removed; the show-click flag survives logout.
     */
    fun logout() {
        store.remove(KEY_USER)
        store.remove(KEY_COIN)
        store.remove(KEY_DIAMONDS)
    }

    companion object {
        private const val KEY_USER = "USER"
        private const val KEY_COIN = "USER_COIN"
        private const val KEY_DIAMONDS = "USER_DIAMONDS"
        private const val KEY_SHOW_CLICK = "SHOW_CLICK"
        private val userManager by lazy { UserManager() }

        @JvmStatic
        fun getInstance(): UserManager = userManager
    }
}
