/*
 * Plain holder of the login reply. consumer is preset to an empty ConsumerBean, so reading its
 * pk_id gives null instead of failing when the reply has no consumer.
 */
package com.seltalia.joypark.mvp.model

/** The account a login call returns: ids, token and the bound mobile / WeChat details. */
class UserBean {
    var userId: String? = null
    var token: String? = null
    var mobile: String? = null
    var wxOpenid: String? = null
    var wxName: String? = null
    var avatar: String? = null
    /** Sent back when the mobile is already bound to another account (status 612). */
    var toKeepAnAccount: String? = null
    var consumer: ConsumerBean = ConsumerBean()

    class ConsumerBean {
        var pk_id: String? = null
    }
}
