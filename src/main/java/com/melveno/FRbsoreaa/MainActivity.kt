/*
 * Hosts the app's two screens as fragments in one container, a main fragment and a category
 * content fragment. It switches between them by showing and hiding rather than replacing them. It
 * sets up text-to-speech, the database helper and the ad SDKs, and hands the speech object to the
 * content fragment. Back presses go from content to main. At the main screen, back gives a
 * one-time rating prompt and then a two-press exit toast. Shared preferences, loaded on a
 * background thread, hold the ad counter and the first-open and rated flags.
 */
package com.melveno.FRbsoreaa

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.melveno.FRbsoreaa.ads.InterstitialAdLoader
import com.melveno.FRbsoreaa.fragments.CategoryContentFragment
import com.melveno.FRbsoreaa.helpers.Helper
import com.melveno.FRbsoreaa.helpers.RateAppDialog
import com.melveno.FRbsoreaa.helpers.SQLiteHelper
import com.melveno.FRbsoreaa.helpers.TextToSpeak
import com.melveno.FRbsoreaa.mainFragments.MainFragment

class MainActivity : AppCompatActivity() {
    
    /**
     * Counts exit attempts while the app is unrated. Only the first attempt shows the rating
     * dialog, and each later one goes to exitWarning.
     */
    private var rateCount = 0
    
    var interstitialAd: InterstitialAdLoader? = null
    /**
     * At 0, the next exit attempt only shows the toast. Once it is 1, every exit attempt closes
     * the activity, because nothing resets it.
     */
    private var exitCount = 0
    
    var sqliteDatabase: SQLiteHelper? = null
    var mainFragment: MainFragment? = null
    private var contentFragment: CategoryContentFragment? = null
    var tts: TextToSpeak? = null
    
    private fun setupAds() {
        MobileAds.initialize(this, getString(R.string.app_id))
        AudienceNetworkAds.initialize(this)
        interstitialAd = InterstitialAdLoader(this)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        // tts is created before checkFragments runs, so the content fragment receives a non-null
        // speech object through setTts.
        tts = TextToSpeak(this)
        sqliteDatabase = SQLiteHelper(this).newInstance()
        setupAds()
        
        checkFragments()
        
        // Preferences load off the main thread. In a fresh process they stay null until this runs,
        // and during that time onBackPressed skips the rating prompt. AdCount is reset to 0 on
        // every creation. FirstOpen defaults to true, so the notification setup runs whenever that
        // flag has not been stored as false.
        Thread {
            preferences = getSharedPreferences(packageName + ".data", Context.MODE_PRIVATE)
            preferences?.edit()?.putInt("AdCount", 0)?.apply()
            if (preferences?.getBoolean("FirstOpen", true) == true) {
                Helper.setUpNotification(this@MainActivity, preferences)
            }
        }.start()
        
        // A missing intent or extra gives null or false, so the main fragment is told only when
        // the notification set the extra to true.
        val result = intent?.extras?.getBoolean("LearnEveryDayNotification", false)
        if (result == true) mainFragment?.notificationReceived()
    }
    
    private fun checkFragments() {
        try {
            if (mainFragment == null) mainFragment = MainFragment.getInstance()
            if (contentFragment == null) {
                contentFragment = CategoryContentFragment.getInstance()
                contentFragment?.setTts(tts)
            }
            
            val fragmentManager = supportFragmentManager
            val ft = fragmentManager.beginTransaction()
            
            // Fragments that the fragment manager restored (after a rotation) give way to the shared
            // ones, and only fragments that are not yet added are added, so no duplicates appear.
            fragmentManager.fragments.filter { it !== mainFragment && it !== contentFragment }.forEach { ft.remove(it) }
            if (mainFragment != null && !mainFragment!!.isAdded) {
                ft.add(R.id.mainFrame, mainFragment!!, "MainFragment")
            }
            
            if (contentFragment != null && !contentFragment!!.isAdded) {
                ft.add(R.id.mainFrame, contentFragment!!, "CategoryContentFragment")
                // The content fragment is added hidden, so the main fragment is what shows first
                // until showData reveals the content.
                ft.hide(contentFragment!!)
            }
            
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * If saving state throws, the error is printed and the activity finishes instead of crashing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }
    
    /**
     * Fills the content fragment with the category names and slides it in. If it exists but is not
     * added, a fresh instance is built, given tts and the names, and added. If contentFragment is
     * null, neither branch runs and only the main fragment is hidden.
     */
    fun showData(categoryName: String?, arCategoryName: String?) {
        try {
            val fragmentManager = supportFragmentManager
            val ft = fragmentManager.beginTransaction()
            
            ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom)
            
            if (contentFragment != null && contentFragment!!.isAdded) {
                contentFragment!!.setCategoryName(categoryName)
                contentFragment!!.setArCategoryName(arCategoryName)
                ft.show(contentFragment!!)
            } else if (contentFragment != null && !contentFragment!!.isAdded) {
                contentFragment = CategoryContentFragment.getInstance()
                contentFragment?.setTts(tts)
                contentFragment?.setCategoryName(categoryName)
                contentFragment?.setArCategoryName(arCategoryName)
                ft.add(R.id.mainFrame, contentFragment!!, "CategoryContentFragment")
            }
            
            // With no main fragment, the method returns before commit, and the whole transaction,
            // including the show, is dropped.
            ft.hide(mainFragment ?: return)
            
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    override fun onBackPressed() {
        try {
            // Back returns to the main fragment only when both fragments are added and the content
            // one is visible. Every other case counts as an exit attempt.
            if (contentFragment != null && contentFragment!!.isAdded &&
                mainFragment != null && mainFragment!!.isAdded && contentFragment!!.isVisible) {
                val fragmentManager = supportFragmentManager
                val ft = fragmentManager.beginTransaction()
                
                ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top)
                
                if (mainFragment != null) {
                    ft.show(mainFragment!!)
                    if (contentFragment != null) {
                        ft.hide(contentFragment!!)
                        ft.commit()
                    }
                }
            } else {
                // Example: on an unrated app, the first exit attempt shows the rating dialog, the
                // second shows the toast, and the third closes the activity.
                if (preferences != null && !preferences!!.getBoolean("isRated", false)) {
                    rateCount++
                    if (rateCount == 1) {
                        RateAppDialog(this, preferences).show()
                    } else {
                        exitWarning()
                    }
                } else {
                    exitWarning()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception here falls back to the default back behaviour.
            super.onBackPressed()
        }
    }
    
    private fun exitWarning() {
        if (exitCount == 0) {
            exitCount++
            val toast = Toast.makeText(this,
                "\u0627\u0636\u063a\u0637 \u0645\u0631\u0629 \u0627\u062e\u0631\u0649 \u0644\u0644\u062e\u0631\u0648\u062c \u0645\u0646 \u0627\u0644\u062a\u0637\u0628\u064a\u0642", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
        } else {
            super.onBackPressed()
        }
    }
    
    override fun onDestroy() {
        tts?.shutDown()
        super.onDestroy()
    }
    
    companion object {
        
        /**
         * The companion holds this field, so it outlives activity recreation within the process
         * and is shared by all instances.
         */
        private var preferences: SharedPreferences? = null
    }
}
