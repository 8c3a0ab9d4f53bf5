/*
 * Wraps every server call so its outcome reaches a BaseSubscriber on the main thread, with errors
 * turned into the library Throwable. The companion keeps one cached Retrofit service, and
 * baseUrl's setter clears it.
 */
package com.seltalia.joypark.manager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Runs the app's server calls: `ApiManager.request(lifecycle).call(apiService.x(...), subscriber)`
 * sends the call on an IO thread, delivers the outcome on the main thread, and drops it once the
 * given lifecycle (the screen's; null for none) is destroyed. Each call carries the user's token.
 */
class ApiManager private constructor(private val lifecycle: Lifecycle?) {

    /**
     * Each call registers its own observer and flag, so calls on one screen never share state.
     */
    fun <T> call(source: Observable<T>, subscriber: BaseSubscriber<T>) {
        // The call runs to its end and only its outcome is dropped: OkHttp 3.14 keeps the connection of
        // a call cancelled while connecting in its pool, closed, and the next call retries it without end.
        var destroyed = false
        val binding = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) destroyed = true
        }
        // With a null lifecycle nothing is registered and destroyed stays false, so every outcome
        // is delivered.
        lifecycle?.addObserver(binding)
        // doFinally sits after observeOn, so the observer is removed on the main thread once the
        // call ends.
        source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { lifecycle?.removeObserver(binding) }
            .subscribe({ if (!destroyed) subscriber.onNext(it) }, { if (!destroyed) subscriber.onError(toError(it)) },
                { if (!destroyed) subscriber.onComplete() })
    }

    companion object {
        /**
         * The server's address: the `api_base_url` setting unless set here (tests set their stand-in's).
         * Set under the same lock as [apiService], so a service being built meanwhile can't outlast the change.
         */
        @JvmStatic
        var baseUrl: String? = null
            @Synchronized set(value) {
                field = value
                // Clearing the cached service makes the next apiService read build a new one
                // against the new address.
                service = null
            }
        private var service: ApiService? = null

        /** The address in use: [baseUrl], or else the `api_base_url` setting. */
        @JvmStatic
        val serverUrl: String get() = baseUrl ?: WenshuApplication.getContext().getString(R.string.api_base_url)

        @JvmStatic
        val apiService: ApiService
            /**
             * The lock is the companion's, the same one baseUrl's setter takes, and only the first
             * read after a reset builds the service. The token is read from UserManager on every
             * request, so a new login applies without a rebuild.
             */
            @Synchronized get() = service ?: Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(OkHttpClient.Builder().addInterceptor { chain ->
                    // The signed-in user's token names the account every call acts for.
                    chain.proceed(chain.request().newBuilder().header("token", UserManager.getInstance().token).build())
                }.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService::class.java).also { service = it }

        /**
         * A new ApiManager per call; it holds only the lifecycle.
         */
        @JvmStatic
        fun request(lifecycle: Lifecycle?) = ApiManager(lifecycle)

        /**
         * For example, an HTTP 500 reply becomes code 500 with a server-error message. A timeout,
         * being an IOException, becomes NETWORK_ERROR. Anything else, such as a Gson parse
         * failure, becomes PARSE_ERROR.
         */
        private fun toError(e: kotlin.Throwable): Throwable = when (e) {
            is HttpException -> Throwable(e.code(), "服务器错误(${e.code()})", e)
            is IOException -> Throwable(Throwable.NETWORK_ERROR, "网络连接失败，请稍后重试", e)
            else -> Throwable(Throwable.PARSE_ERROR, "数据异常，请稍后重试", e)
        }
    }
}
