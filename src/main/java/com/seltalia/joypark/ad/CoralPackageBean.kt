package com.seltalia.joypark.ad

/**
 * The list is null by default, so callers must handle null as well as empty.
 */
data class CoralPackageBean(
    var listBean: MutableList<CoralItem>? = null
)
