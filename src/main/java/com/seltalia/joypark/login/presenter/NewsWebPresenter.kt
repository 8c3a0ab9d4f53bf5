/*
 * Fetches an article's reward state and the running task box for the article pages, each through
 * ApiManager bound to this presenter's lifecycle. Replies and errors are dropped once the view is
 * detached. Any outcome other than a 200 reply calls the view's load-complete or empty callback,
 * so a failed call still ends the page's wait.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.mvp.view.VideoView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The reading reward of the article pages (NewsWebActivity, VideoWebActivity). An article is
 * known by its id, the MD5 of its URL: loadArticle fetches its reward state; startReading, once a
 * new article is open, fetches the running task box shown at the bottom.
 */
class NewsWebPresenter : BasePresenter<VideoView>() {

    fun loadArticle(articleId: String) {
        // The id goes up as the single field "tid" of the JSON body posted to news/article.
        ApiManager.request(lifecycle).call(apiService.getArticleMsg(hashMapOf<String, Any>("tid" to articleId)),
            object : BaseSubscriber<BaseResponse<MainVideoMsgBean>>() {
                override fun onNext(t: BaseResponse<MainVideoMsgBean>) {
                    if (isViewDetached) return
                    // Any answer but a reward state takes the red box away.
                    if (t.status == 200) view.showMainVideo(t.data) else view.onLoadComplete()
                }

                // A failed call ends the load the same way a non-200 reply does.
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.onLoadComplete()
                }
            })
    }

    fun startReading() {
        ApiManager.request(lifecycle).call(apiService.getHomeRuningMsg(),
            object : BaseSubscriber<BaseResponse<HomeRuningMsgBean>>() {
                override fun onNext(t: BaseResponse<HomeRuningMsgBean>) {
                    if (isViewDetached) return
                    // A 200 reply shows the box; any other status, like an error, leaves the view
                    // empty.
                    if (t.status == 200) view.showHomeRunningMsg(t.data) else view.onEmpty()
                }

                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.onEmpty()
                }
            })
    }
}
