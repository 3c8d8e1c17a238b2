/*
 * Supplies a view pager with two vertical lists for one category, the first filled with words and
 * the second with examples, both read through SQLiteHelper. The titles and the two list views live
 * in the companion object, so every adapter instance shares them, and building an adapter with a
 * non-null context replaces the lists. Callers clear the titles and add one page per title, then
 * the pager asks for pages by position.
 */
package com.melveno.FRbsoreaa.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.adapters.ContentCategoriesAdapter
import com.melveno.FRbsoreaa.helpers.Objects
import com.melveno.FRbsoreaa.helpers.SQLiteHelper
import com.melveno.FRbsoreaa.helpers.TextToSpeak

class ContentPagerAdapter(private val context: Context?, private val tts: TextToSpeak?) : PagerAdapter() {


    companion object {
        /**
         * Two lists, looked up by the same position as titles.
         */
        private var pages: List<RecyclerView>? = null
        private var categoryName: String? = null
        val titles: ArrayList<String?>? = ArrayList()


    }

    init {
        context?.let {
            pages = listOf(
                DataDisplayList(
                    it
                ),
                DataDisplayList(
                    it
                )
            )
        }
    }

    private val mDataBase: SQLiteHelper? = SQLiteHelper(context)

    fun clear(){
        titles?.clear()
    }

    fun addPage(title:String?, category: String?) {
        // Each call overwrites the category, so both pages query the category of the last page
        // added.
        categoryName = category
        titles?.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles?.get(position) ?: ""
    }

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the list view itself, so the page key and the view are the same
        // object.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages?.get(position)
        // first page shows the words, the second one the examples
        val dictionaryList:ArrayList<Objects.CategoriesArrayList>? = if (position==0) {
            mDataBase?.getWordsFromDB(categoryName)
        } else {
            mDataBase?.getExamplesFromDB(categoryName)
        }


        view?.adapter = ContentCategoriesAdapter(context, tts, dictionaryList)
        container.addView(view)
        return pages?.get(position) as RecyclerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as RecyclerView)
    }

    class DataDisplayList(context: Context) : RecyclerView(context) {

        init {
            val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // If the divider drawable cannot be loaded, the decoration keeps its default divider.
            ContextCompat.getDrawable(context, R.drawable.list_divider)
                ?.let { dividerItemDecoration.setDrawable(it) }

            addItemDecoration(dividerItemDecoration)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Padding is in pixels; with clipToPadding off, rows scroll through the 32 px top and
            // bottom gap instead of being cut at it.
            setPadding(0, 32, 0, 32)
            clipToPadding = false
        }

    }
}
