/*
 * Mirrors the task-centre reply: the balances in userMsg, the sign-in progress, the week's rewards
 * and the task rows. Each row is split into its base settings and its other settings, which carry
 * the drainage apps.
 */
package com.seltalia.joypark.mvp.model

/** The task centre's and the mine page's data: balances, sign-in week and the task rows. */
class MyInfo {
    /**
     * Initialised to an empty UserMsg, so the balances read as zero rather than null.
     */
    var userMsg: UserMsg = UserMsg()

    /** Days signed in a row. */
    var complete: Int? = null
    /**
     * Days signed this week, read against weekMsg's per-day rewards.
     */
    var weekComplete = 0
    var weekMsg: List<WeekMsg>? = null
    var autoList: List<AutoListBean>? = null

    class UserMsg {
        var coin = 0
        var diamonds = 0
        var cash = 0.0
    }

    /** One task row: its settings and, for drainage tasks, the apps to try. */
    class AutoListBean {
        var baseConfig: BaseConfigBean = BaseConfigBean()
        var otherConfig: OtherConfigBean = OtherConfigBean()

        class BaseConfigBean {
            var taskId: String? = null
            var title: String? = null
            var context: String? = null
            var buttonText: String? = null
            var coinText: String? = null
            var diText: String? = null
            var runingText: String? = null
            // Progress of a running task, runingComplete out of runingMax.
            var runingComplete = 0
            var runingMax = 0
            var rcoin = 0
            var di = 0
            var diCarrierType: String? = null

            /** A reward waits to be claimed. */
            var isRewardDiStatus = false
        }

        class OtherConfigBean {
            var status = 0
            var coin = 0
            var di = 0
            /**
             * Null unless the reply lists apps for this row.
             */
            var list: List<StationDrainageBean>? = null
        }
    }
}
