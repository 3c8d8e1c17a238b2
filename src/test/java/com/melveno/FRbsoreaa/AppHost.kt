package com.melveno.FRbsoreaa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The host's part of Android for the tests and the start command: it starts the activities that
 * the app asks for, and runs the main looper while the app's threads post back to it.
 */
object AppHost {

    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** Starts cls as Android would; created() sees it after onCreate, before its fragments start. */
    fun <T : Activity> start(
        cls: Class<T>,
        intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls),
        created: (T) -> Unit = {}
    ): T {
        val controller = Robolectric.buildActivity(cls, intent).create()
        controllers.add(controller)
        created(controller.get())
        return controller.start().postCreate(null).resume().visible().get()
    }

    /** Recreates activity as a configuration change does, its saved state restored. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T =
        controllers.first { it.get() === activity }.recreate().get() as T

    /** Starts the activity that the app asked for last, as Android would, or returns null. */
    fun next(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication())
            .nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("com.melveno.FRbsoreaa.data", 0)

    /**
     * Runs the main looper in 20 ms steps until done() holds, letting background threads finish
     * and views lay out; false on timeout.
     */
    fun runUntil(tries: Int = 400, done: () -> Boolean): Boolean {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets looper time pass, as delayed posts (the splash, ad callbacks) need. */
    fun pass(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Finishes every started activity, so the app's shared fragments can be added again. */
    fun finishAll() {
        controllers.reversed().forEach {
            try {
                it.get().finish()
                it.pause().stop().destroy()
            } catch (e: Exception) {
                // already destroyed by the app itself
            }
        }
        controllers.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the TextViews that are shown under view. */
    fun texts(view: View?): List<String> = when {
        view == null || !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The fragments that are visible in activity, children included. */
    fun visibleFragments(activity: Activity): List<Fragment> {
        fun visible(fragments: List<Fragment>): List<Fragment> =
            fragments.filter { it.isVisible }.flatMap { listOf(it) + visible(it.childFragmentManager.fragments) }
        return if (activity is AppCompatActivity) visible(activity.supportFragmentManager.fragments) else emptyList()
    }
}
