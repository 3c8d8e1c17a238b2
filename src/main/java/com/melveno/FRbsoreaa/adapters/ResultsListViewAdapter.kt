/*
 * Renders quiz results as rows of four kinds, chosen by position and answer correctness: position
 * 0 is the totals row, position 1 is an ad slot, and later positions are correct or incorrect
 * answer rows. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills that layout's text views from the list entry at the same position.
 * The whole list is counted, so indices 0 and 1 occupy entries too, and the ad row never reads its
 * entry. The ad is requested at most once, guarded by a flag in the companion object that every
 * adapter instance shares.
 */
package com.melveno.FRbsoreaa.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.NativeAdLayout
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.ads.NativeAdLoader
import com.melveno.FRbsoreaa.helpers.Objects

import java.util.ArrayList

class ResultsListViewAdapter(
    private val mCnx: Context?,
    private val mList: ArrayList<Objects.ListOfResults?>?
) : RecyclerView.Adapter<ResultsListViewAdapter.ViewHolder>() {

    /**
     * The view-type codes are returned by getItemViewType and matched in both onCreateViewHolder
     * and onBindViewHolder, so the three places must agree.
     */
    private companion object {
        const val INCORRECT_ROW = 0
        const val CORRECT_ROW = 1
        const val TOTAL_ROW = 12
        const val AD_ROW = 13

        /**
         * Lives in the companion object, so once one adapter sets it, every later adapter instance
         * skips loading the ad.
         */
        var adLoaded = false
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        when (getItemViewType(position)) {
            CORRECT_ROW -> {
                itemView.findViewById<TextView>(R.id.correctAnswer)?.text = mList?.get(position)?.answer
                itemView.findViewById<TextView>(R.id.question)?.text = mList?.get(position)?.question
                // Answer rows begin at position 2, so the label is the position minus one, which
                // makes position 2 show "Q: 1".
                itemView.findViewById<TextView>(R.id.questionNumber)?.text = "Q: ${position -1}"
            }
            INCORRECT_ROW -> {
                itemView.findViewById<TextView>(R.id.incorrectAnswer)?.text = mList?.get(position)?.answer
                // This second view shows the expected answer beside the wrong one given above.
                itemView.findViewById<TextView>(R.id.InmcorrectAnswer)?.text = mList?.get(position)?.correctAnswer
                itemView.findViewById<TextView>(R.id.inQuestion)?.text = mList?.get(position)?.question
                itemView.findViewById<TextView>(R.id.inQuestionNumber)?.text = "Q: ${position -1}"
            }
            TOTAL_ROW -> {
                // The totals come from the entry at position 0, the only position mapped to
                // TOTAL_ROW.
                itemView.findViewById<TextView>(R.id.correctAnswerNum)?.text = mList?.get(position)?.correctNum
                itemView.findViewById<TextView>(R.id.incorrectAnswerNum)?.text = mList?.get(position)?.incorrectNum
            }
            else -> {
                // Admob & facebook Native Ad
                if(!adLoaded){
                    // Only AD_ROW reaches this branch, so both containers come from the
                    // native_ad_container layout.
                    val admobAdContainer = itemView.findViewById<ViewGroup>(R.id.admob_ad_container)
                    val facebookAdContainer = itemView.findViewById<NativeAdLayout>(R.id.fan_ad_container)
                    val nativeAd: NativeAdLoader? = NativeAdLoader(mCnx,admobAdContainer,facebookAdContainer).newInstance()
                    if (nativeAd != null) {
                        // Only the AdMob load is started here, with both containers passed to the
                        // loader.
                        nativeAd.loadAdmobNativeAd()
                    }

                    // The flag is set even when newInstance returned null, so that case is never
                    // retried.
                    adLoaded = true
                }

            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ViewHolder {
        // getItemViewType returns only the four known codes, so the blank View fallback is never
        // reached through it.
        val view: View = when (viewType) {
            CORRECT_ROW -> LayoutInflater.from(mCnx!!)
                .inflate(R.layout.correct_answer_item, container, false)
            INCORRECT_ROW -> LayoutInflater.from(mCnx!!)
                .inflate(R.layout.incorrect_answer_item, container, false)
            TOTAL_ROW -> LayoutInflater.from(mCnx!!)
                .inflate(R.layout.total_result_item, container, false)
            AD_ROW -> LayoutInflater.from(mCnx!!)
                .inflate(R.layout.native_ad_container, container, false)
            else -> View(mCnx!!)
        }

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Determine the appropriate view type based on the position
        return when (position) {
            0 -> TOTAL_ROW
            1-> AD_ROW
            else -> if (mList?.get(position)?.correct == true) CORRECT_ROW else INCORRECT_ROW
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
