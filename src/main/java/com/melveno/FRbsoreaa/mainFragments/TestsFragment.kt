/*
 * Shows the test start screen, whose button opens TestPlaceActivity, and requests an AdMob native
 * ad into the layout's ad containers. onViewCreated wires the button and then calls setupAds.
 * setupAds finds the containers through view, so it needs the layout that onCreateView returned.
 */
package com.melveno.FRbsoreaa.mainFragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.facebook.ads.NativeAdLayout
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.TestPlaceActivity
import com.melveno.FRbsoreaa.ads.NativeAdLoader

class TestsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Start Test Button */
        view.findViewById<AppCompatButton>(R.id.startTestButton).setOnClickListener {
            // A new activity is started on each tap, so repeated taps open repeated test screens.
            context?.startActivity(Intent(activity, TestPlaceActivity::class.java))
        }

        setupAds()
    }

    companion object {
        private var instance: TestsFragment? = null

        /**
         * Lazily builds one TestsFragment and returns it on every later call.
         */
        fun getInstance(): TestsFragment? {
            if (instance == null)
                instance = TestsFragment()
            return instance
        }

    }

    private fun setupAds() {
        // Here the loader is called directly, without newInstance, and no ad SDK is initialized in
        // this fragment.
        NativeAdLoader(
            context,
            view?.findViewById<ViewGroup>(R.id.admob_ad_container), view?.findViewById<NativeAdLayout>(R.id.fan_ad_container)
        ).loadAdmobNativeAd()
    }
}
