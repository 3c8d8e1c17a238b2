/*
 * Shows the words of one table in a divided vertical list, loading them off the main thread from
 * the activity's database and binding them on the UI thread. The caller sets tableName, and
 * optionally scrollToRandomPosition, on the shared instance from getInstance before its view is
 * created. The flag makes the list scroll once to a random row and logs an analytics event. Ads
 * load into the layout's ad containers as soon as the view exists.
 */
package com.melveno.FRbsoreaa.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAdLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.melveno.FRbsoreaa.MainActivity
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.adapters.ContentCategoriesAdapter
import com.melveno.FRbsoreaa.ads.NativeAdLoader
import com.melveno.FRbsoreaa.helpers.Objects
import com.melveno.FRbsoreaa.helpers.SQLiteHelper
import kotlin.random.Random

class WordsFragment : Fragment() {

    var tableName: String? = null

    private var mDataBase: SQLiteHelper? = null
    private var mainActivity: MainActivity? = null

    var scrollToRandomPosition = false

    private var mAdapter: ContentCategoriesAdapter? = null

    companion object {

        /**
         * Kept in the companion object, so a failed load leaves the list from the previous load in
         * place.
         */
        private var mList: ArrayList<Objects.CategoriesArrayList>? = null

        private var instance: WordsFragment? = null
        fun getInstance(): WordsFragment? {
            if (instance == null) {
                instance = WordsFragment()
            }
            return instance
        }
    }

    private fun scrollToRandomItem() {
        // The upper bound is exclusive: with 25 words the row is 0 to 24, and with no list loaded
        // it is 0 to 9.
        val position = Random.nextInt(0, mList?.size ?: 10)

        view?.let {view->
            view.findViewById<RecyclerView>(R.id.wordsListView)
                ?.smoothScrollToPosition(position)
        }
        // Cleared so a later view creation does not scroll again unless the flag is set anew.
        scrollToRandomPosition = false
        // Analytics failures are only printed and never passed to the caller.
        try {
            context?.let {
                FirebaseAnalytics.getInstance(it)
                    .logEvent("localNotificationOpened", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_words, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Thread(Runnable {
            try {
                mainActivity = activity as? MainActivity
                mDataBase = mainActivity?.sqliteDatabase
                mList = mDataBase?.getWordsFromDB(tableName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activity?.runOnUiThread {

                var decoration: RecyclerView.ItemDecoration? = null

                // Without a context no adapter or decoration is built, and the list is bound to
                // whatever mAdapter already held.
                context?.let { context ->
                    mAdapter = ContentCategoriesAdapter(context, mainActivity?.tts, mList)
                    val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                    ContextCompat.getDrawable(context, R.drawable.list_divider)?.let {
                        dividerItemDecoration.setDrawable(it)
                    }
                    decoration = dividerItemDecoration
                }

                decoration?.let {
                    view.findViewById<RecyclerView>(R.id.wordsListView)
                        ?.addItemDecoration(it)
                }


                view.findViewById<RecyclerView>(R.id.wordsListView)?.layoutManager = LinearLayoutManager(context)

                view.findViewById<RecyclerView>(R.id.wordsListView)?.adapter = mAdapter
                view.findViewById<RecyclerView>(R.id.wordsListView)?.isFocusable = false


                // Runs after the adapter is set, so the scroll target exists in the list.
                if (scrollToRandomPosition) scrollToRandomItem()
            }
        }).start()

        // Called on the main thread right away, so ads may load before the word list is bound.
        setupAds()

    }

    private fun setupAds(){

        NativeAdLoader(
            context,
            view?.findViewById<ViewGroup?>(R.id.admob_ad_container),
            view?.findViewById<NativeAdLayout?>(R.id.fan_ad_container)
        ).newInstance()?.loadFanNativeAd()

    }
}
