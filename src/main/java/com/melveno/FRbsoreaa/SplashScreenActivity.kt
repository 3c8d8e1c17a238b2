/*
 * Shows the splash, initialises the ad SDKs and runs a background task that checks the database
 * and picks the next screen. Inside the EEA, as reported by ConsentUpdateInfoAdmob, the stored
 * GDPR_consent flag decides. Outside it, the result is true. True opens MainActivity after a delay
 * and then shows an interstitial. False opens ConsentGDPRActivity at once.
 */
package com.melveno.FRbsoreaa

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.melveno.FRbsoreaa.ads.ConsentUpdateInfoAdmob
import com.melveno.FRbsoreaa.ads.InterstitialAdLoader
import com.melveno.FRbsoreaa.helpers.Helper
import com.melveno.FRbsoreaa.helpers.SQLiteHelper

import java.lang.ref.WeakReference

class SplashScreenActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Crash if the running package is not the expected one
        Thread {
            // The check runs on its own thread, so a mismatch throws there and not from onCreate.
            if (Helper.getPackage != packageName) {
                throw RuntimeException("error: something wrong!!")
            }
        }.start()
        
        setContentView(R.layout.activity_splash_screen)
        
        MobileAds.initialize(this, getString(R.string.app_id))
        AudienceNetworkAds.initialize(this)
        
        AsyncSplashScreen(this).execute()
    }
    
    private class AsyncSplashScreen(context: Context?) : AsyncTask<Void, Void, Boolean>() {
        
        /**
         * Held weakly so the task does not keep the activity alive. get() may then return null,
         * and every use below is null-safe.
         */
        private val context: WeakReference<Context?>
        
        private var interstitialAd: InterstitialAdLoader? = null
        
        private val consentUpdateInfoAdmob: ConsentUpdateInfoAdmob = ConsentUpdateInfoAdmob(context)
        
        init {
            this.context = WeakReference(context)
        }
        
        private fun checkDB() {
            SQLiteHelper(context.get()).newInstance()?.checkDb()
        }
        
        override fun doInBackground(vararg params: Void): Boolean {
            checkDB()
            
            // The result starts as true. So outside the EEA, or when no context is left to read
            // preferences, the consent screen is skipped. Example: an EEA user who never agreed
            // reads false, the default, and is sent to consent.
            var result = true
            
            if (consentUpdateInfoAdmob.checkEEA()) {
                val prefs = context.get()?.getSharedPreferences(context.get()?.packageName +
                        ".data", Context.MODE_PRIVATE)
                if (prefs != null) {
                    result = prefs.getBoolean("GDPR_consent", false)
                }
            }
            
            return result
        }
        
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            
            val context = context.get()
            // The context came from the splash activity, so casting it to Activity lets the task
            // finish it.
            val appCompatActivity = context as Activity?
            
            if (result == true) {
                interstitialAd = InterstitialAdLoader(context)
                interstitialAd?.loadAdmobAd()
                
                // The ad is requested first and shown after 7500 ms. It is shown after
                // MainActivity has been started, so it appears over it. A splash left with back by
                // then opens nothing.
                Handler().postDelayed({
                    if (appCompatActivity?.isFinishing == true) return@postDelayed
                    context?.startActivity(Intent(context, MainActivity::class.java))
                    appCompatActivity?.finish()
                    interstitialAd?.show()
                }, 7500L)
                
            } else {
                // Without consent there is no delay and no ad, and the consent screen replaces the
                // splash immediately.
                context?.startActivity(Intent(context, ConsentGDPRActivity::class.java))
                appCompatActivity?.finish()
            }
        }
    }
}
