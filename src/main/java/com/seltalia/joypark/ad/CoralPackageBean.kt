/*
 * Data holder for a nullable, mutable list of CoralAD objects.
 */
package com.seltalia.joypark.ad

import com.tz.sdk.coral.ad.CoralAD

data class CoralPackageBean(
    var listBean: MutableList<CoralAD>? = null
)
