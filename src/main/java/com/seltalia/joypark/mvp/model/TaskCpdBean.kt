/*
 * Reply holding the usage time shared by all apps and one item per trial app, each with icon,
 * name, reward, package and id.
 */
package com.seltalia.joypark.mvp.model

/** The installed trial apps to use for [needSeconds] seconds. */
data class TaskCpdBean(val needSeconds: Int = 0, val list: List<Item> = emptyList()) {
    data class Item(val icon: String? = null, val name: String? = null, val coin: Int = 0, val pkg: String? = null, val aid: String? = null)
}
