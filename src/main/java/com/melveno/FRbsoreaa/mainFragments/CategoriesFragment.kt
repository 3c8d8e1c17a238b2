/*
 * Shows the category list in a grid under a fixed title and loads a native ad below it.
 * onCreateView inflates the shared title-and-list layout and sets the title text. onViewCreated
 * then picks the column count, attaches a CategoriesAdapter to the listView RecyclerView and calls
 * setupAds. setupAds initializes both ad SDKs before asking NativeAdLoader for an AdMob native ad.
 * A companion getInstance hands out one shared fragment.
 */
package com.melveno.FRbsoreaa.mainFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.MobileAds
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.adapters.CategoriesAdapter
import com.melveno.FRbsoreaa.ads.NativeAdLoader
import com.melveno.FRbsoreaa.helpers.Helper

class CategoriesFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_title_and_list, container, false)
        val title: TextView? = view?.findViewById(R.id.title)
        title?.text = "الاصناف"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = CategoriesAdapter(context)
        // Large screens get a three-column grid and every other screen gets two.
        if (Helper.isLargeScreen(context) == true) {
            val layoutManager = GridLayoutManager(context, 3)
            view.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        } else {
            val layoutManager = GridLayoutManager(context, 2)
            view.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        }
        view.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter

        setupAds()
    }

    companion object {
        private var instance: CategoriesFragment? = null
        /**
         * Creates the fragment on the first call and returns that same object on every later call.
         */
        fun getInstance(): CategoriesFragment? {
            if (instance == null) {
                instance = CategoriesFragment()
            }
            return instance
        }
    }

    private fun setupAds() {
        // The ad containers can be found here because setupAds runs from onViewCreated, after the
        // view is set. Both SDKs are initialized on each call, before the loader runs.
        MobileAds.initialize(context, getString(R.string.app_id));
        AudienceNetworkAds.initialize(context);

        NativeAdLoader(
            context,
            view?.findViewById<ViewGroup>(R.id.admob_ad_container), view?.findViewById<NativeAdLayout>(R.id.fan_ad_container)
        ).newInstance()?.loadAdmobNativeAd();
    }
}
