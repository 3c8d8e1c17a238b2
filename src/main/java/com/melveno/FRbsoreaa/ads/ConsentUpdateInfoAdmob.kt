/*
 * Builds AdMob ad requests that carry a non-personalised-ads extra when needed. The EEA check
 * behind that choice is computed once and then read from the app's private preferences.
 */
package com.melveno.FRbsoreaa.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdRequest

class ConsentUpdateInfoAdmob(private val context: Context?) {

    private val prefs: SharedPreferences? =
        context?.getSharedPreferences(context.packageName + ".data", Context.MODE_PRIVATE)

    fun checkEEA(): Boolean {
        // Once isChecked is stored, the cached answer is returned. With no context, false is
        // returned and nothing is stored, so the check runs again on the next call.
        return if (prefs?.getBoolean("isChecked", false) == true) {
            prefs.getBoolean("isUserFromEEA", false)
        } else {
            var result = false
            context?.let {
                val consentInformation = ConsentInformation.getInstance(it)
                // A missing ConsentInformation instance counts as outside the EEA.
                result = consentInformation?.isRequestLocationInEeaOrUnknown ?: false
                prefs?.edit()?.putBoolean("isUserFromEEA", result)?.apply()
                prefs?.edit()?.putBoolean("isChecked", true)?.apply()
            }

            result
        }
    }

    fun adRequest(): AdRequest? {

        return AdRequest.Builder().apply {
            addTestDevice("4AE55A38C63FA997892AF053575D1732")
            // Ads are not personalised for a user in the EEA who has not agreed on the consent screen
            if (checkEEA() && prefs?.getBoolean("GDPR_consent", false) != true)
                addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })


        }.build()
    }
}
