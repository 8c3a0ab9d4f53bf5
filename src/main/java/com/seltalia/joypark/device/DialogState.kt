/*
 * The flags live only in memory, so each dialog can be offered again after the process restarts.
 */
package com.seltalia.joypark.device

/** Which of the news tab's one-time dialogs are up or already offered in this run of the app. */
object DialogState {
    /**
     * Both flags start false, meaning neither dialog has been offered yet.
     */
    private var newcomerDialogShown = false
    private var signDialogShown = false

    fun isNewcomerDialogShown() = newcomerDialogShown

    fun setNewcomerDialogShown(shown: Boolean) {
        newcomerDialogShown = shown
    }

    fun isSignDialogShown() = signDialogShown

    fun setSignDialogShown(shown: Boolean) {
        signDialogShown = shown
    }
}
