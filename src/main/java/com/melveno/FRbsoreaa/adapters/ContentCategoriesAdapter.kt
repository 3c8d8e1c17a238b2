/*
 * Binds a list of entries to rows that show their arTranslate and frTranslate text, and speaks
 * frTranslate through the TextToSpeak helper when a row is tapped. A null list gives zero rows, so
 * binding never runs for it.
 */
package com.melveno.FRbsoreaa.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.helpers.Objects
import com.melveno.FRbsoreaa.helpers.TextToSpeak

import java.util.ArrayList

class ContentCategoriesAdapter(private val mCnx: Context?, 
                               private val tts:  TextToSpeak?,  
                               private val items: ArrayList<Objects.CategoriesArrayList>?) : RecyclerView.Adapter<ContentCategoriesAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // mCnx must be non-null, or this throws a NullPointerException.
        val view = LayoutInflater.from(mCnx!!).inflate(R.layout.content_category_item, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // This yields null only when items itself is null; a position past the end of the list
        // throws instead.
        val item = items?.get(position)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.ARText)?.text = item?.arTranslate
        itemView.findViewById<TextView>(R.id.FRText)?.text = item?.frTranslate

        // The item is captured at bind time, and a null tts makes the tap do nothing.
        itemView.setOnClickListener { tts?.toSpeech(item?.frTranslate) }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
