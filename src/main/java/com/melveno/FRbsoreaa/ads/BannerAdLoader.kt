/*
 * Shows a banner in the given container, trying an AdMob banner first, switching to a Facebook
 * Audience Network banner when it fails, and switching back again when that fails. Each load
 * clears the container before adding the new view, and the container is made visible only when a
 * banner finishes loading. The shared counter rises only on Facebook attempts, so across all
 * instances at most three attempts per network run before both methods stop.
 */
package com.melveno.FRbsoreaa.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.melveno.FRbsoreaa.R

class BannerAdLoader(
    val context: Context?,
    val container: ViewGroup?
) {


    companion object {
        // Shared across instances; limits how often the Facebook fallback is tried
        private var adCount = 0
    }

    init {
        // Called once per instance before any load, and its return value is not used.
        AudienceNetworkAds.isInAdsProcess(context)
    }

    fun loadAdmobBannerAd() {
        // Trace: AdMob fails, Facebook raises adCount to 1, AdMob runs again, and so on. After the
        // third Facebook failure adCount is 3, and this check ends the chain.
        if (adCount <= 2) {
            val admob = ConsentUpdateInfoAdmob(context)
            val adView = AdView(context)
            adView.adUnitId = context?.getString(R.string.admob_banner_ad)
            adView.adSize = AdSize.SMART_BANNER
            adView.loadAd(admob.adRequest())
            container?.removeAllViews()
            container?.addView(adView)

            adView.adListener = object : AdListener() {
                // The failed view is destroyed before the Facebook banner replaces it in the
                // container.
                override fun onAdFailedToLoad(errorCode: Int) {
                    adView.destroy()
                    loadFbBannerAd()
                }

                override fun onAdLoaded() {
                    container?.visibility = View.VISIBLE
                }
            }
        }

    }

    fun loadFbBannerAd() {
        if (adCount <= 2) {
            adCount++
            AdSettings.addTestDevice("0ebb30af-d064-4739-8290-e0121c612d25")
            val fanAd = com.facebook.ads.AdView(
                context,
                context?.getString(R.string.facebook_banner_ad), com.facebook.ads.AdSize.BANNER_HEIGHT_50
            )
            fanAd.loadAd()
            container?.removeAllViews()
            container?.addView(fanAd)

            fanAd.setAdListener(object : com.facebook.ads.AdListener {
                override fun onError(ad: Ad?, adError: AdError?) {
                    fanAd.destroy()
                    loadAdmobBannerAd()
                }

                override fun onAdLoaded(ad: Ad?) {
                    container?.visibility = View.VISIBLE
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {

                }
            })

        }
    }
}
