package com.melveno.FRbsoreaa

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command (README): launches the app as the launcher does and prints what it shows.
 * Not a test: surefire runs it only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)
        var activity: Activity = AppHost.start(SplashScreenActivity::class.java, launch)
        do {
            AppHost.runUntil { AppHost.pass(1); activity.isFinishing }
        } while (AppHost.next()?.also { activity = it } != null)
        println("Activity: " + activity.javaClass.simpleName)
        AppHost.visibleFragments(activity).forEach { println("Fragment: " + it.javaClass.simpleName) }
        AppHost.texts(activity.window.decorView).forEach { println("  " + it) }
    }
}
