package com.seltalia.joypark.ad

/** An item of a Coral ad package: the Coral SDK ad model. */
typealias CoralItem = com.tz.sdk.coral.ad.CoralAD
