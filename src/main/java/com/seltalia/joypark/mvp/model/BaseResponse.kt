package com.seltalia.joypark.mvp.model

/** The envelope of every server reply: [status] 200 means success, else [message] says why. */
class BaseResponse<T>(val status: Int, val message: String?, val data: T)
