/*
 * Only namespaces the trial-task material types and holds no state itself.
 */
package com.seltalia.joypark.mvp.model

/** One batch of trial task materials. */
class CpdModelBean {
    data class DataBean(val materials: List<Material> = emptyList())

    /**
     * Each material's tracker holds the event links for that app.
     */
    data class Material(
        val app_apk_name: String? = null,
        val app_url: String? = null,
        val icons: String? = null,
        val description: String? = null,
        val title: String? = null,
        val tracker: TrackerBean? = null
    )
}
