// Stand-in for the consent SDK's ConsentInformation (com.google.android.ads.consent:consent-library),
// which no registry serves. It holds only the two members that ads/ConsentUpdateInfoAdmob calls. No
// consent server can be asked here, so the requester's location stays unknown, and unknown counts
// as in the EEA, as the real SDK answers before any consent-info update.
package com.google.ads.consent

import android.content.Context

class ConsentInformation private constructor() {

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    companion object {
        private var instance: ConsentInformation? = null

        @JvmStatic
        fun getInstance(context: Context): ConsentInformation {
            return instance ?: ConsentInformation().also { instance = it }
        }
    }
}
