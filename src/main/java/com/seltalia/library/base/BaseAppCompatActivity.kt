/*
 * onCreate calls the hooks in a fixed order: enter animation, super.onCreate, readBundleExtras,
 * status-bar flags, content view, then initData. transitionAnims supplies both animations, used in
 * onCreate and in finish. dispatchTouchEvent tracks the edge swipe before any view sees the touch.
 */
package com.seltalia.library.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.seltalia.joypark.R

/**
 * Screen template: reads the launch extras, sets the layout (under a title bar when asked), then
 * runs the init hook. Also plays the screen's transition, makes the status bar translucent and
 * closes the screen on a swipe from the left edge when the screen asks for these.
 */
abstract class BaseAppCompatActivity : AppCompatActivity() {

    enum class TransitionMode { SCALE, BOTTOM }

    /**
     * Holds where the current touch began, if it began inside the left edge strip; otherwise -1,
     * so no UP can finish the screen.
     */
    private var swipeStartX = -1f

    protected abstract fun getLayoutId(): Int

    /** Gets the launch extras (`intent.extras`) before the layout is set. */
    protected open fun readBundleExtras(bundle: Bundle?) {}

    /** Sets up the screen once its layout is in place. */
    protected open fun initData() {}

    /** When true, the layout sits under a title bar with a back button and the screen's title. */
    protected open fun isTitleBarShown(): Boolean = false

    /**
     * Public, unlike the other hooks; null keeps the system's default transitions.
     */
    open fun getTransitionMode(): TransitionMode? = null

    /** Plays the [getTransitionMode] animations when the screen opens and closes. */
    protected open fun toggleOverridePendingTransition(): Boolean = true

    protected open fun isApplyStatusBarTranslucency(): Boolean = false

    protected open fun isSwipeBackEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set first in onCreate so the opening uses it; 0 gives the screen being covered no
        // animation.
        transitionAnims()?.let { overridePendingTransition(it.first, 0) }
        super.onCreate(savedInstanceState)
        // Extras come before any view exists, so readBundleExtras can set fields that getLayoutId
        // and initData read; the bundle is null when the intent has none.
        readBundleExtras(intent.extras)
        if (isApplyStatusBarTranslucency()) {
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        if (isTitleBarShown()) {
            val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            val toolbar = Toolbar(this)
            // This is the activity's label, unless a subclass set another title earlier, for
            // instance in readBundleExtras.
            toolbar.title = title
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { onBackPressed() }
            root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // attachToRoot makes the layout the column's second child, with params built for a
            // LinearLayout.
            layoutInflater.inflate(getLayoutId(), root, true)
            // The frame lets a screen lay overlays (a reward box) over the bar and the layout.
            setContentView(FrameLayout(this).apply { addView(root) })
        } else {
            setContentView(getLayoutId())
        }
        initData()
    }

    private fun transitionAnims(): Pair<Int, Int>? {
        if (!toggleOverridePendingTransition()) return null
        return when (getTransitionMode()) {
            TransitionMode.SCALE -> R.anim.base_scale_in to R.anim.base_scale_out
            TransitionMode.BOTTOM -> R.anim.base_bottom_in to R.anim.base_bottom_out
            null -> null
        }
    }

    override fun finish() {
        super.finish()
        // Set after super.finish; 0 gives the screen underneath no animation.
        transitionAnims()?.let { overridePendingTransition(0, it.second) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isSwipeBackEnabled()) {
            // A 24 dp strip in pixels: 72 px at density 3.
            val edge = 24 * resources.displayMetrics.density
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> swipeStartX = if (ev.x < edge) ev.x else -1f
                // The finger must end more than a third of the window width to the right of its
                // start: on a 1080 px window starting from x 10, it must pass 370. Moves are not
                // consumed, so views still scroll.
                MotionEvent.ACTION_UP -> if (swipeStartX >= 0 && ev.x - swipeStartX > window.decorView.width / 3) {
                    swipeStartX = -1f
                    finish()
                    // Consuming the UP keeps the view under the finger from taking it as a tap.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Opens [cls]; the entries of [bundle] become its intent extras. */
    fun openActivity(cls: Class<out Activity>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /** Tells the user that the [name] permission is missing and offers the app's settings page. */
    fun showPermissionDenied(name: String) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.base_permission_denied, name))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.base_open_settings) { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
            .show()
    }
}
