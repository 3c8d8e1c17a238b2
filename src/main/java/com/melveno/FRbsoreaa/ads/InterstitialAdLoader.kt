/*
 * Loads and shows interstitial ads, alternating between Facebook Audience Network and AdMob based
 * on a call counter kept in preferences. Each adCount() call made while no ad is loaded bumps
 * AdCount in private preferences. At 5 a Facebook ad is loaded, and at 10 an AdMob ad is loaded
 * and the counter returns to 0. A load failure switches to the other network until three attempts
 * have been made for that trigger. The loaded flag, attempt count and last network live in the
 * companion, so every instance shares them, and show() uses the network that was tried last.
 */
package com.melveno.FRbsoreaa.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.melveno.FRbsoreaa.R

class InterstitialAdLoader(val context: Context?) {

    private val prefs: SharedPreferences? = context?.getSharedPreferences(
        context.packageName + ".data",
        Context.MODE_PRIVATE
    )

    private var fbInterstitialAd: com.facebook.ads.InterstitialAd? = null
    private var admobInterstitialAd: InterstitialAd? = null

    init {
        AudienceNetworkAds.isInAdsProcess(context)
    }

    companion object {
        /**
         * Set by either network's load callback, and cleared by a load error or by show().
         */
        var loadedAd = false
        private var count = 0
        private var isAdmobAd = false
    }

    fun isLoadedAd() = loadedAd

    fun adCount() {

        // While an ad is loaded and not yet shown, calls are not counted.
        if (!loadedAd) {

            prefs?.edit()
                ?.putInt("AdCount", prefs?.getInt("AdCount", 0)!!.plus(1))
                ?.apply()

            // Facebook ad on the 5th call, AdMob ad on the 10th
            if (prefs?.getInt("AdCount", 0) == 5 || prefs?.getInt("AdCount", 0) == 10) {

                // Resetting here gives each trigger its own budget. Facebook sets count to 1, an
                // error leads to AdMob at 2, and another leads to Facebook at 3. A third error
                // stops the chain because 3 is not at most 2.
                count = 0

                load()
            }
        }
    }

    private fun load() {
        when (prefs?.getInt("AdCount", 0)) {
            5 -> {
                loadFanAd()
            }

            10 -> {
                loadAdmobAd()

                // Only the 10 case resets the counter, so after 5 it keeps rising to 10.
                prefs?.edit()
                    ?.putInt("AdCount", 0)
                    ?.apply()
            }
        }
    }

    fun loadAdmobAd() {
        // Recorded so that show() knows which network's ad to display.
        isAdmobAd = true
        count += 1

        try {
            if (context != null) {
                admobInterstitialAd = InterstitialAd(context)
            }
            admobInterstitialAd?.adUnitId = context?.getString(
                R.string.admob_interstitial_ad
            )
            (context as? Activity)?.runOnUiThread(object : Runnable {
                override fun run() {
                    admobInterstitialAd?.loadAd(ConsentUpdateInfoAdmob(context).adRequest())
                }
            })

            admobInterstitialAd?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    loadedAd = false
                    if (count <= 2) {
                        loadFanAd()
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    loadedAd = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadFanAd() {
        isAdmobAd = false
        count += 1
        AdSettings.addTestDevice("3765f4fb-2711-4c68-a371-86511d6bc382")
        try {
            if (context != null) {
                (context as? Activity)?.runOnUiThread(object : Runnable {
                    override fun run() {
                        fbInterstitialAd =
                            com.facebook.ads.InterstitialAd(context, context.getString(R.string.facebook_interstitial_ad))
                }
            })
            }

            fbInterstitialAd?.setAdListener(object : InterstitialAdListener {
                override fun onError(ad: Ad?, adError: AdError?) {

                    // The failed Facebook ad is destroyed before the AdMob fallback starts.
                    fbInterstitialAd?.destroy()
                    loadedAd = false
                    if (count <= 2) loadAdmobAd()
                }

                override fun onAdLoaded(ad: Ad?) {
                    loadedAd = true
                }

                override fun onAdClicked(ad: Ad?) {}
                override fun onInterstitialDisplayed(ad: Ad?) {}
                override fun onInterstitialDismissed(ad: Ad?) {}
                override fun onLoggingImpression(ad: Ad?) {}
            })

            fbInterstitialAd?.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show() {
        try {
            if (isAdmobAd) {
                if (admobInterstitialAd?.isLoaded == true) {
                    admobInterstitialAd?.show()
                }
            } else {
                if (fbInterstitialAd?.isAdLoaded == true) {
                    fbInterstitialAd?.show()
                }
            }

        } catch (e: Exception) {
            e.stackTrace
        }
        // Cleared even when nothing was shown, so the next adCount() call is counted again.
        loadedAd = false
    }

    fun onDestroy() {
        fbInterstitialAd?.destroy()
    }
}
