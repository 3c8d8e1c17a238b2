/*
 * Shows a two-step rating prompt in a title-less dialog with a transparent background. The first
 * positive click hides the title, shows the explanatory text and relabels both buttons. The second
 * positive click logs an analytics event, calls Helper.rateApp and cancels. A negative click
 * before any positive click logs a dislike event and stores isRated as true. Every negative click
 * cancels the dialog. The click count and the animations live in the companion object, so all
 * instances share them, and onCreate resets or reloads them for each new dialog.
 */
package com.melveno.FRbsoreaa.helpers

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.melveno.FRbsoreaa.R

/**
 * preferences may be null; the dislike path then still logs and cancels, but isRated is not saved.
 */
class RateAppDialog(context: Context, private val preferences: SharedPreferences?): Dialog(context) {
    companion object {
        /**
         * Kept in the companion object, so every dialog instance shares this click count; each new
         * dialog resets it in onCreate.
         */
        private var positiveButtonCount: Int? = 0
        /**
         * These are reloaded in every onCreate with that dialog's context, so all instances use
         * the animations of the dialog created last.
         */
        private var showAnimation: Animation? = null
        private var hideAnimation: Animation? = null
    }
    private fun setupAnimations() {
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide)
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.show)
    }
    /**
     * Resetting here lets the next dialog start on its first screen; a dialog closed without
     * cancel() is reset when the next one is created.
     */
    override fun cancel() {
        positiveButtonCount = 0
        super.cancel()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        window?.attributes?.windowAnimations = R.style.dialogAnimations
        setContentView(R.layout.dialog_rate_app)
        positiveButtonCount = 0
        // Setup animations
        setupAnimations()

        // Positive button clicks listener
        val positiveButton = this.findViewById<AppCompatButton>(R.id.positiveButton)
        positiveButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // If the count were null, the safe call would keep it null and neither branch
                // would run, so the dialog would stop reacting to positive clicks.
                positiveButtonCount = positiveButtonCount?.plus(1)
                // Example trace: the first click moves the count from 0 to 1 and swaps the
                // content; the second moves it from 1 to 2 and rates. cancel() then sets it back
                // to 0.
                if(positiveButtonCount != null  && positiveButtonCount == 2) {
                    FirebaseAnalytics.getInstance(context).logEvent("userWillRateApp",null)
                    Helper.rateApp(context, preferences)
                    cancel()
                } else if(positiveButtonCount != null  && positiveButtonCount == 1) {
                    // Make content disappear
                    findViewById<TextView>(R.id.dialogTitle).startAnimation(hideAnimation)
                    findViewById<TextView>(R.id.dialogTitle).visibility = View.GONE
                    // Make content appear
                    findViewById<TextView>(R.id.dialogText).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.dialogText).startAnimation(showAnimation)
                    findViewById<AppCompatButton>(R.id.positiveButton).text = "حسناً"
                    findViewById<AppCompatButton>(R.id.negativeButton).text = "ليس الان"
                }
            }

        })


        // Negative button clicks listener
        val negativeButton = this.findViewById<AppCompatButton>(R.id.negativeButton)
        negativeButton?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // A count of 0 means the first screen is still showing. After one positive click
                // the relabelled negative button only cancels and records nothing.
                if(positiveButtonCount != null && positiveButtonCount == 0) {
                    FirebaseAnalytics.getInstance(context).logEvent("userDislikesApp",null)
                    // Negative button has only one click:
                    preferences?.edit()?.putBoolean("isRated", true)?.apply()
                }
                // cancel() also resets the shared count to 0, so the next dialog starts on its
                // first screen.
                cancel()
            }

        })

    }
}
