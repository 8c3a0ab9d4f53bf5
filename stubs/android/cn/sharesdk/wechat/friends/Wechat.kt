// Stand-in for the ShareSDK WeChat platform (not served by Maven Central): only its name.
package cn.sharesdk.wechat.friends

class Wechat {
    companion object {
        const val NAME = "Wechat"
    }
}
