/*
 * Each report goes three ways: the analytics event, the ad report with the event type's value, and
 * the event's first tracking link through TaskCpdPresenter.
 */
package com.seltalia.joypark.ad.download

import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.login.presenter.TaskCpdPresenter
import com.seltalia.joypark.mvp.model.TrackerBean
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.umeng.UmengEventReporter

/**
 * Reports a trial task's progress events (SYD_CMT_IMP_*): the event report and the task's tracking link.
 */
class CpdHelper {
    private val presenter = TaskCpdPresenter()

    fun report(tracker: TrackerBean?, event: String) {
        // With no tracker nothing is reported at all, not even the analytics event.
        tracker ?: return
        // For example, "SYD_CMT_IMP_SHOW" resolves to EVENT_TYPE_SYD_CMT_IMP_SHOW; a name with no
        // such constant makes valueOf throw IllegalArgumentException.
        val type = AdReportManager.EventType.valueOf("EVENT_TYPE_$event")
        UmengEventReporter.report(WenshuApplication.getContext(), type.name)
        AdReportManager.reportEvent("", System.currentTimeMillis(), "", "", type.value)
        // Any event not listed here falls through to the activation links.
        val links = when (event) {
            "SYD_CMT_IMP_SHOW" -> tracker.show
            "SYD_CMT_IMP_CLICK" -> tracker.clikc
            "SYD_CMT_IMP_DOWNLOAD_START" -> tracker.download_start
            "SYD_CMT_IMP_DOWNLOAD_SUCCESS" -> tracker.download_finish
            "SYD_CMT_IMP_INSTALL_START" -> tracker.install_start
            "SYD_CMT_IMP_INSTALL_FINISH" -> tracker.install_finish
            else -> tracker.activation
        }
        // Only the first link is requested; an empty list sends nothing.
        links.firstOrNull()?.let { presenter.reportUrl(it) }
    }
}
