/*
 * Shows one category's Arabic title above a two-tab pager of its words and its examples.
 * setCategoryName and setArCategoryName store their value and, once the view exists, apply it at
 * once; before that, onViewCreated applies what was stored. Each time showPages runs, it refills
 * the adapter with both pages and re-labels the tabs.
 */
package com.melveno.FRbsoreaa.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.helpers.TextToSpeak
import com.melveno.FRbsoreaa.mainFragments.MainFragment

/**
 * Shows one category: its Arabic title, and its words and examples on two pages.
 */
class CategoryContentFragment : Fragment() {

    private var tts: TextToSpeak? = null
    private var categoryName: String? = null
    private var arCategoryName: String? = null
    private var pagerAdapter: ContentPagerAdapter? = null

    companion object {
        /**
         * The order sets the page order: words at index 0, examples at index 1.
         */
        private val titles = listOf("الكلمات", "الامثلة")

        private var instance: CategoryContentFragment? = null

        /**
         * Creates the fragment once and then returns that same one, so a category and tts set
         * earlier stay in place for later uses.
         */
        fun getInstance(): CategoryContentFragment? {
            if (instance == null) {
                instance = CategoryContentFragment()
            }
            return instance
        }
    }

    fun setTts(tts: TextToSpeak?) {
        this.tts = tts
    }

    /**
     * On a fragment whose view exists, the pages are read again from the new category's table.
     */
    fun setCategoryName(categoryName: String?) {
        this.categoryName = categoryName
        showPages()
    }

    fun setArCategoryName(arCategoryName: String?) {
        this.arCategoryName = arCategoryName
        view?.findViewById<TextView>(R.id.categoryTitle)?.text = arCategoryName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.categoryTitle).text = arCategoryName
        // tts is handed to the adapter only here.
        pagerAdapter = ContentPagerAdapter(context, tts)
        view.findViewById<TabLayout>(R.id.contentTabLayout)
            .setupWithViewPager(view.findViewById(R.id.contentViewPager))
        showPages()
    }

    private fun showPages() {
        // Before onViewCreated, view is null and nothing is built; the call from onViewCreated
        // then builds the pages from the stored name.
        val viewPager = view?.findViewById<ViewPager>(R.id.contentViewPager) ?: return
        // Cleared first so each call adds the two titles afresh instead of after an earlier
        // category's pages.
        pagerAdapter?.clear()
        titles.forEach { pagerAdapter?.addPage(it, categoryName) }
        // Setting the adapter again destroys the old pages and reads both from the database.
        viewPager.adapter = pagerAdapter
        // The TabLayout rebuilds its tabs when the pager's adapter changes, so the custom labels
        // and fades are set again each time.
        MainFragment.setUpTabs(view?.findViewById(R.id.contentTabLayout), titles)
    }
}
