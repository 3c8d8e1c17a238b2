/*
 * Shows a native ad in one of two containers, switching between an AdMob unified native ad and an
 * Audience Network native banner ad, and replaces both with a banner ad when repeated attempts
 * fail. loadAdmobNativeAd and loadFanNativeAd each increment the shared loadCount before
 * requesting. A failure in one starts the other while the count is at most 2; past that,
 * replaceWithBannerAd takes over. Any successful load resets the count to zero. Each loaded ad is
 * kept in a field so the next populate, a new request or onDestroy can destroy it.
 */
package com.melveno.FRbsoreaa.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melveno.FRbsoreaa.R

/**
 * Every use of the context and both containers goes through safe calls, so view updates on a null
 * container are skipped.
 */
class NativeAdLoader(
    private val context: Context?,
    private val admobAdContainer: ViewGroup?,
    private val fanAdContainer: NativeAdLayout?
) {

    /**
     * Cached by newInstance and returned again on later calls.
     */
    private var instance: NativeAdLoader? = null


    companion object {
        private const val TAG = "#NativeAd"
        /**
         * Lives in the companion, so it is shared by every NativeAdLoader, and populating an AdMob
         * ad in any of them destroys the one held here.
         */
        private var currentNativeAd: UnifiedNativeAd? = null
        /**
         * Also shared across objects; it counts the attempts in the current fallback chain and is
         * reset to 0 by newInstance or by any successful load.
         */
        private var loadCount = 0

    }

    init {

        AudienceNetworkAds.isInAdsProcess(context)

    }

    /**
     * Resetting loadCount here means each caller starts a fresh fallback chain even when the
     * cached object is returned.
     */
    fun newInstance(): NativeAdLoader? {
        loadCount = 0
        if (instance == null) {
            instance = NativeAdLoader(context, admobAdContainer, fanAdContainer)
        }
        return instance
    }

    /**
     * Final fallback, reached from either error callback once loadCount exceeds 2.
     */
    fun replaceWithBannerAd() {
        // remove the fan ad and relative container views
        fanAdContainer?.removeAllViews()
        // Detaching the Audience Network container from its parent, not just emptying it, stops it
        // taking space in the layout.
        val transitionsContainer = fanAdContainer?.parent as ViewGroup?
        transitionsContainer?.removeView(fanAdContainer)

        // remove the admob ad and clear the admob container
        admobAdContainer?.removeAllViews()

        // then load a banner ad
        BannerAdLoader(context, admobAdContainer).loadAdmobBannerAd()
    }

    /**
     * The count is incremented before the request, so the failure callback sees this attempt
     * included.
     */
    fun loadAdmobNativeAd() {
        loadCount++
        val builder =
            AdLoader.Builder(context, context?.getString(R.string.admob_native_ad))
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {

                val inflater = LayoutInflater.from(context)
                val adView = inflater.inflate(
                    R.layout.native_admob_ad,
                    admobAdContainer,
                    false
                ) as UnifiedNativeAdView
                inflateAdmobAd(nativeAd, adView)
                // Clearing first keeps exactly one ad view in the container when ads load
                // repeatedly.
                admobAdContainer?.removeAllViews()
                admobAdContainer?.visibility = View.VISIBLE
                admobAdContainer?.addView(adView)

            }
        })

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {

                // The previously shown AdMob ad is destroyed on failure, since its view is removed
                // on the next line.
                currentNativeAd?.destroy()

                admobAdContainer?.removeAllViews()
                admobAdContainer?.visibility = View.INVISIBLE

                // Starting from 0: AdMob makes it 1 and fails (1 <= 2), Audience Network makes it
                // 2 and fails (2 <= 2), AdMob makes it 3 and fails (3 > 2), so the banner ad is
                // shown after three failed attempts.
                if (loadCount <= 2) {
                    loadFanNativeAd()
                }else{
                    replaceWithBannerAd()
                }

            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                admobAdContainer?.visibility = View.VISIBLE
                // A success ends the chain, so a later failure starts counting again from zero.
                loadCount = 0
            }
        }).build()
        val request = ConsentUpdateInfoAdmob(context).adRequest()
        adLoader?.loadAd(request)
    }

    /**
     * Populates a [UnifiedNativeAdView] object with data from a given
     * [UnifiedNativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    private fun inflateAdmobAd(
        nativeAd: UnifiedNativeAd?,
        adView: UnifiedNativeAdView?
    ) {
        // The old ad is destroyed before the field is overwritten, so at most one AdMob native ad
        // is held at a time.
        currentNativeAd?.destroy()
        currentNativeAd = nativeAd
        // Assigning the asset views to the ad view lets the SDK link each asset view to the ad
        // before setNativeAd is called.
        adView?.headlineView = adView?.findViewById(R.id.admob_native_ad_headline)
        adView?.callToActionView = adView?.findViewById(R.id.admob_native_ad_call_to_action)
        adView?.iconView = adView?.findViewById(R.id.admob_native_ad_app_icon)
        adView?.priceView = adView?.findViewById(R.id.admob_native_ad_price)
        adView?.starRatingView = adView?.findViewById(R.id.admob_native_ad_stars)
        adView?.storeView = adView?.findViewById(R.id.admob_native_ad_store)
        adView?.advertiserView = adView?.findViewById(R.id.admob_native_ad_advertiser)

        // Set the headline only when the ad provides one.
        if (nativeAd?.headline != null) {
            (adView?.headlineView as TextView).text = nativeAd?.headline
        }

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd?.callToAction == null) {
            // The call-to-action uses INVISIBLE, so it keeps its space in the layout, while the
            // other missing assets use GONE and collapse.
            adView?.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView?.callToActionView?.visibility = View.VISIBLE
            (adView?.callToActionView as Button).text = nativeAd?.callToAction
        }
        if (nativeAd?.icon == null) {
            adView?.iconView?.visibility = View.GONE
        } else {
            (adView?.iconView as ImageView).setImageDrawable(
                nativeAd?.icon?.drawable
            )
            adView?.iconView?.visibility = View.VISIBLE
        }
        if (nativeAd?.price == null) {
            adView?.priceView?.visibility = View.GONE
        } else {
            adView?.priceView?.visibility = View.VISIBLE
            (adView?.priceView as TextView).text = nativeAd?.price
        }
        if (nativeAd?.store == null) {
            adView?.storeView?.visibility = View.GONE
        } else {
            adView?.storeView?.visibility = View.VISIBLE
            (adView?.storeView as TextView).text = nativeAd?.store
        }
        if (nativeAd?.starRating == null) {
            adView?.starRatingView?.visibility = View.GONE
        } else {
            (adView?.starRatingView as RatingBar).rating = nativeAd?.starRating!!.toFloat()
            adView?.starRatingView?.visibility = View.VISIBLE
        }
        if (nativeAd?.advertiser == null) {
            adView?.advertiserView?.visibility = View.GONE
        } else {
            (adView?.advertiserView as TextView).text = nativeAd.advertiser
            adView?.advertiserView?.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView?.setNativeAd(nativeAd)
    }

    /**
     * Releases both held ads; call it when the host screen is destroyed.
     */
    fun onDestroy() {
        currentNativeAd?.destroy()
        nativeBannerAd?.destroy()
    }

    /**
     * Holds the latest Audience Network request, so its callbacks can tell whether they belong to
     * it and the next load or onDestroy can destroy it.
     */
    private var nativeBannerAd: NativeBannerAd? = null

    fun loadFanNativeAd() {
        loadCount++
        nativeBannerAd?.destroy()
        // The previous ad is destroyed before a new one replaces it, so only the newest request
        // stays active.
        nativeBannerAd = NativeBannerAd(context, context?.getString(R.string.facebook_native_ad))

        AdSettings.addTestDevice("3765f4fb-2711-4c68-a371-86511d6bc382")

        nativeBannerAd?.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onError(ad: Ad?, adError: AdError?) {

                nativeBannerAd?.destroy()
                fanAdContainer?.removeAllViews()
                fanAdContainer?.visibility = View.INVISIBLE

                // Same threshold as the AdMob path, so the two loaders alternate until the shared
                // count passes 2.
                if (loadCount <= 2) {
                    loadAdmobNativeAd()
                }else{
                    replaceWithBannerAd()
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                // Ignores a load callback from an ad that is no longer the current one, for
                // example an earlier request replaced by a later loadFanNativeAd.
                if (nativeBannerAd != ad) {
                    return
                }
                inflateFanAd(nativeBannerAd)
                loadCount = 0
            }
        })

        nativeBannerAd?.loadAd()
    }


    private fun inflateFanAd(nativeBannerAd: NativeBannerAd?) {
        // Clears any earlier view registration before a new view is inflated and registered for
        // this ad.
        nativeBannerAd?.unregisterView()

        val inflater = LayoutInflater.from(context)
        val adView =
            inflater.inflate(R.layout.native_fan_ad_unit, fanAdContainer, false) as LinearLayout
        fanAdContainer?.visibility = View.VISIBLE
        fanAdContainer?.removeAllViews()
        fanAdContainer?.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        // The AdOptionsView is placed in the layout's ad choices container at index 0.
        val adOptionsView = AdOptionsView(context, nativeBannerAd, fanAdContainer)
        adChoicesContainer?.removeAllViews()
        adChoicesContainer?.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction?.text = nativeBannerAd?.adCallToAction
        // The button stays in the layout but is hidden when the ad has no call to action.
        nativeAdCallToAction?.visibility = if (nativeBannerAd != null && nativeBannerAd.hasCallToAction())
            View.VISIBLE else View.INVISIBLE
        nativeAdTitle?.text = nativeBannerAd?.advertiserName
        nativeAdSocialContext?.text = nativeBannerAd?.adSocialContext
        nativeAdBody?.text = nativeBannerAd?.sponsoredTranslation

        // Create a list of clickable view
        val clickableViews = ArrayList<View?>()
        // Both views are added only when both are found; otherwise the list stays empty and
        // registration gets no clickable views.
        if (nativeAdTitle != null && nativeAdCallToAction != null) {
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
        }

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd?.registerViewForInteraction(
            adView, nativeAdIconView, clickableViews
        )

    }


}
