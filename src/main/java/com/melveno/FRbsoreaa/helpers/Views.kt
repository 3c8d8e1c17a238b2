/*
 * Builds the TextView used as a tab header: white, centred 12sp text in a bold font loaded from
 * the app's assets. It returns null when no context is given, and it loads the font from assets
 * again on every call.
 */
package com.melveno.FRbsoreaa.helpers

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melveno.FRbsoreaa.R

class Views {

    companion object{
        fun tabView(context: Context?, title: String?): TextView? {
            context?.let { context ->
                val tv = TextView(context)
                tv.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv.text = title
                tv.textSize = 12.00f
                tv.gravity = Gravity.CENTER
                tv.typeface = Typeface.createFromAsset(context.assets, "fonts/ar_bold_font.ttf")
                return tv
            }
            return null
        }
    }
}
