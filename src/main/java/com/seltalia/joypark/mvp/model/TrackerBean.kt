package com.seltalia.joypark.mvp.model

/** A trial task's tracking links, one list per event; the first link of each is called. */
data class TrackerBean(
    val clikc: List<String> = emptyList(),
    val download_start: List<String> = emptyList(),
    val download_finish: List<String> = emptyList(),
    val install_start: List<String> = emptyList(),
    val install_finish: List<String> = emptyList(),
    val activation: List<String> = emptyList(),
    val show: List<String> = emptyList()
)
