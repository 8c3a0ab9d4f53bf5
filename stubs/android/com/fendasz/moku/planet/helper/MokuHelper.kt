// Stand-in for the Moku task-wall SDK: the SDK's task wall is a vendor service and is not rebuilt.
// startSdk checks the options it needs and keeps the last ones it was started with.
package com.fendasz.moku.planet.helper

import android.content.Context
import android.util.Log
import com.fendasz.moku.planet.entity.MokuOptions
import com.fendasz.moku.planet.exception.MokuException

object MokuHelper {
    var lastOptions: MokuOptions? = null
        private set

    @Throws(MokuException::class)
    fun startSdk(context: Context, options: MokuOptions) {
        if ((options.values["userId"] as? String).isNullOrEmpty()) throw MokuException("userId is required")
        lastOptions = options
        Log.i("MokuHelper", "task wall started for ${options.values["userId"]}")
    }
}
