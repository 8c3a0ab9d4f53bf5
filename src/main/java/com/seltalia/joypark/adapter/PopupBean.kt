/*
 * Holds one popup option: its text, its id and a mutable selected flag that starts false.
 */
package com.seltalia.joypark.adapter

data class PopupBean(
    val text: String? = "",
    val id : String? = "",
    var isSelected: Boolean = false
)
