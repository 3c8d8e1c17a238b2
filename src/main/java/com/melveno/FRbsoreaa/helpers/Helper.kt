/*
 * Starts other apps for sharing, rating, emailing and the privacy policy, and schedules the daily
 * alarm that NotificationReceiver turns into a notification. Instance methods use the context
 * given to the constructor, while companion functions take the context and preferences as
 * arguments. Every launch goes through a null-safe call, so a null context makes it do nothing.
 */
package com.melveno.FRbsoreaa.helpers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.widget.Toast
import com.melveno.FRbsoreaa.R
import java.util.Calendar

class Helper(val context: Context?) {

    fun share() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, context?.getString(R.string.share_text))
        // The chooser lets the user pick the target app, and its title is fixed text rather than a
        // string resource.
        context?.startActivity(Intent.createChooser(shareIntent, "شارك عن طريق :"))
    }

    fun rate() {
        // The store-app scheme is tried first. If nothing can handle it, startActivity throws and
        // the web page for the same package opens instead, and that second launch has no try block
        // of its own.
        try {
            val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context?.packageName))
            context?.startActivity(rateIntent)
        } catch (e: Exception) {
            val rateIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + context?.packageName))
            context?.startActivity(rateIntent)
        }
    }

    fun contactUs() {
        try {
            val contactUsIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:contact@apps.example")
            )
            contactUsIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                context?.getString(R.string.app_name) + "v2"
            )
            context?.startActivity(contactUsIntent)
        } catch (e: Exception) {
            // Shown when no app can handle the mailto link, so the exception does not reach the
            // caller.
            Toast.makeText(
                context, "خطأ عند " + "محاولة تحويلك" + " الى "
                        + "بريد" + " الرسائل", Toast.LENGTH_LONG
            ).show()
        }
    }

    fun privacyPolicy(){
        try {
            val privacyPolicyIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse(privacyPolicyUrl)
            )
            context?.startActivity(privacyPolicyIntent)
        }catch (e:Exception){
            e.stackTrace
        }
    }


    companion object{

        private val privacyPolicyUrl = "https://privacy.example/privacy-policy"

        private val mFName = listOf("m","o","c").reversed()
        private val mSName = listOf("m","a","l","a","3","a","t").reversed()
        private val mTName = listOf("a","a","e","r","o","s","b","R","F").reversed()

        fun rateApp(context: Context?, preferences: SharedPreferences?) {
            // The rated flag is saved before any launch is attempted, so it is stored whatever the
            // launch outcome.
            preferences?.edit()?.putBoolean("isRated", true)?.apply()
            try {
                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            } catch (e: Exception) {
                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)))
            }

        }

        fun setUpNotification(context: Context?, preferences: SharedPreferences?){
            if(context == null){
                return
            }

            // Only the hour and minute are reset, so the current date and seconds carry over.
            // Called at 15:30:12, the first trigger is 10:00:12 today, which has already passed
            // and makes the alarm fire right away. Called at 08:00:05, it is 10:00:05 later the
            // same day.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 10)
            calendar.set(Calendar.MINUTE, 0)

            val notificationIntent = Intent(context, NotificationReceiver::class.java)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val notificationBroadcast =PendingIntent.getBroadcast(context, 7, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

            // Request code 7 and FLAG_UPDATE_CURRENT give back the same PendingIntent on every
            // call, so rescheduling replaces the earlier daily alarm instead of adding a second
            // one.
            alarmManager?.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, notificationBroadcast)
            // FirstOpen is cleared only after the alarm is set, and the early return on a null
            // context leaves it untouched.
            preferences?.edit()?.putBoolean("FirstOpen", false)?.apply()
        }

        // Package name assembled from the reversed parts, joined with dots
        val getPackage: String?
            get() = mFName.joinToString("") + "." + mSName.joinToString("") + "." + mTName.joinToString("")

        fun isLargeScreen(context: Context?): Boolean? {
            if (context == null) {
                return null
            }
            var screenLayout = context.resources?.configuration?.screenLayout
            // Masking keeps only the size bits, so a large layout that also carries other flags
            // still equals SCREENLAYOUT_SIZE_LARGE. A missing configuration gives null, which
            // falls through to false.
            screenLayout = screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK)

            return when (screenLayout) {
                Configuration.SCREENLAYOUT_SIZE_LARGE,
                Configuration.SCREENLAYOUT_SIZE_XLARGE -> true

                else -> false
            }

        }
    }
}
