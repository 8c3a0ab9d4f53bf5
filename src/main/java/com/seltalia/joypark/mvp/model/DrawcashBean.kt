/*
 * Serializable holder whose only field is the nickname the server returns.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * The user's profile as the server returns it after an edit.
 */
class DrawcashBean : Serializable {
    var nickName: String? = null
}
