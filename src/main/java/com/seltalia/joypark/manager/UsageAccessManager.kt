package com.seltalia.joypark.manager

import com.seltalia.joypark.utils.AppUsageUtils

/** Usage access checks live in AppUsageUtils; this is the name the screens call it by. */
typealias UsageAccessManager = AppUsageUtils
