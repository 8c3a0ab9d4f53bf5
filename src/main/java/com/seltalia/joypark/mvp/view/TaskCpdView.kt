/*
 * Callbacks for the trial-app list: one when the list arrives, one after the tasks change.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.TaskCpdBean

/** The trial-app history list. */
interface TaskCpdView : BaseView {
    fun onTaskCpdLoaded(taskCpdBean: TaskCpdBean)
    fun onTasksUpdated()
}
