package com.melveno.FRbsoreaa.mainFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.fragments.WordsFragment
import com.melveno.FRbsoreaa.helpers.Animations
import com.melveno.FRbsoreaa.helpers.Helper
import com.melveno.FRbsoreaa.helpers.Objects
import com.melveno.FRbsoreaa.helpers.Views

/**
 * The main screen: four tab pages in a ViewPager, and the share, rate, contact-us and
 * privacy-policy actions.
 */
class MainFragment : Fragment() {

    /**
     * Set by notificationReceived, and read once the pager exists, so the words tab is selected
     * even when the notification arrives before the view is created.
     */
    private var showWordsTab = false

    companion object {
        private const val WORDS_TAB = 1

        private var instance: MainFragment? = null

        /**
         * Lazily creates one shared instance and returns that same object on every later call.
         */
        fun getInstance(): MainFragment? {
            if (instance == null) {
                instance = MainFragment()
            }
            return instance
        }

        private val tabFades = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.startAnimation(Animations.getSelectedTabAnim())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.startAnimation(Animations.getUnselectedTabAnim())
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }

        /**
         * Labels the tabs with Views.tabView and fades them as they are selected and unselected;
         * the tabs that start unselected start faded.
         */
        fun setUpTabs(tabLayout: TabLayout?, titles: List<String?>) {
            tabLayout?.removeOnTabSelectedListener(tabFades)
            tabLayout?.addOnTabSelectedListener(tabFades)
            for (i in titles.indices) {
                val tab = tabLayout?.getTabAt(i)
                tab?.customView = Views.tabView(tabLayout?.context, titles[i])
                if (tab?.isSelected == false) tab.customView?.startAnimation(Animations.getUnselectedTabAnim())
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The daily words come from the common phrases table
        WordsFragment.getInstance()?.tableName = "al3ibarat"

        val pages = listOf(
            Objects.FragmentRepr(CategoriesFragment.getInstance(), "الاصناف"),
            Objects.FragmentRepr(WordsFragment.getInstance(), "كلمات و عبارات"),
            Objects.FragmentRepr(TestsFragment.getInstance(), "اختبار المستوى"),
            Objects.FragmentRepr(TextToSpeechFragment.getInstance(), "الناطق")
        )

        val viewPager = view.findViewById<ViewPager>(R.id.mainViewPager)
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = pages[position].fragment!!

            override fun getCount(): Int = pages.size

            override fun getPageTitle(position: Int): CharSequence? = pages[position].title
        }

        val tabLayout = view.findViewById<TabLayout>(R.id.mainTabLayout)
        tabLayout.setupWithViewPager(viewPager)
        setUpTabs(tabLayout, pages.map { it.title })

        view.findViewById<View>(R.id.shareButton).setOnClickListener { Helper(context).share() }
        view.findViewById<View>(R.id.rateButton).setOnClickListener { Helper(context).rate() }
        view.findViewById<View>(R.id.contactUsButton).setOnClickListener { Helper(context).contactUs() }
        view.findViewById<View>(R.id.privacyPolicyButton).setOnClickListener { Helper(context).privacyPolicy() }

        selectWordsTab()
    }

    /**
     * Called when MainActivity is opened from the daily notification: the words tab is selected
     * and its list scrolls once to a random word.
     */
    fun notificationReceived() {
        WordsFragment.getInstance()?.scrollToRandomPosition = true
        showWordsTab = true
        selectWordsTab()
    }

    private fun selectWordsTab() {
        val viewPager = view?.findViewById<ViewPager>(R.id.mainViewPager) ?: return
        if (showWordsTab) {
            viewPager.currentItem = WORDS_TAB
            showWordsTab = false
        }
    }
}
