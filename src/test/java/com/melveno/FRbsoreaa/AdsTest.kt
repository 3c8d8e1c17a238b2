/*
 * Checks the ad loaders under Robolectric: the interstitial tap counter kept in the shared
 * preferences, and the native ad moving from one network's container to the other and finally to a
 * banner.
 */
package com.melveno.FRbsoreaa

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.melveno.FRbsoreaa.AppHost.prefs
import com.melveno.FRbsoreaa.ads.InterstitialAdLoader
import com.melveno.FRbsoreaa.ads.NativeAdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @After
    fun tearDown() = AppHost.finishAll()

    @Test
    fun interstitialLoadsOnTheFifthAndTenthCountedTapThenCountsAgain() {
        val ads = InterstitialAdLoader(AppHost.start(ConsentGDPRActivity::class.java))
        // With no interstitial loaded, each adCount call adds one to AdCount, so five calls give
        // 5.
        InterstitialAdLoader.loadedAd = false
        repeat(5) { ads.adCount() }
        assertEquals(5, prefs.getInt("AdCount", 0))
        // While an ad counts as loaded, the call leaves AdCount at 5.
        InterstitialAdLoader.loadedAd = true
        ads.adCount()
        assertEquals(5, prefs.getInt("AdCount", 0))
        InterstitialAdLoader.loadedAd = false
        repeat(4) { ads.adCount() }
        assertEquals(9, prefs.getInt("AdCount", 0))
        // The tenth counted call wraps AdCount from 9 back to 0.
        ads.adCount()
        assertEquals(0, prefs.getInt("AdCount", 0))
    }

    @Test
    fun nativeAdFallsBackToAudienceNetworkThenToABannerAfterThreeFailures() {
        val test = AppHost.start(TestPlaceActivity::class.java)
        val admob = test.findViewById<ViewGroup>(R.id.admob_ad_container)
        val fan = test.findViewById<View>(R.id.fan_ad_container)
        // AdMob fails after 60 s of looper time, then Audience Network, then AdMob again
        assertTrue(AppHost.runUntil { AppHost.pass(1); fan.visibility == View.INVISIBLE })
        assertNotNull(fan.parent)
        assertTrue(AppHost.runUntil { AppHost.pass(1); fan.parent == null })
        assertNull(fan.parent)
        assertTrue(admob.getChildAt(0) is AdView)
    }
}
