// Stand-in for the Moku task-wall SDK (com.fendasz.moku.planet), which is not served on Maven Central:
// the launch options the app hands to MokuHelper.startSdk.
package com.fendasz.moku.planet.entity

class MokuOptions {
    val values = HashMap<String, Any>()

    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun putInteger(key: String, value: Int) {
        values[key] = value
    }
}
