/*
 * Shows the consent screen. On open it clears the stored "GDPR_consent" flag. It turns a
 * placeholder in the summary into a policy link. Agreeing stores the flag as true and moves on to
 * MainActivity. The splash screen reads this flag from the same preferences file to decide whether
 * to send the user here.
 */
package com.melveno.FRbsoreaa

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class ConsentGDPRActivity : AppCompatActivity() {
    
    companion object {
        
        /**
         * The companion holds this field, so every instance shares it, and each onCreate sets it
         * again.
         */
        private var prefs: SharedPreferences? = null
        
        private const val privacyPolicyUrl = "https://policy.example/privacy-policy"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent_gdpr)
        
        // Consent is reset until the user agrees again on this screen
        prefs = getSharedPreferences(packageName + ".data", Context.MODE_PRIVATE)
        if (prefs != null && prefs!!.getBoolean("GDPR_consent", true)) {
            prefs!!.edit().putBoolean("GDPR_consent", false).apply()
        }
        
        val summary = findViewById<TextView>(R.id.sumPrivacy)
        // Only the PPLINK token in the layout text is replaced. If the token is missing, the text
        // stays as it is and has no link.
        val summaryHtml = summary.text.toString().replace("PPLINK", " for " +
                "more information please read <a href='$privacyPolicyUrl'>Privacy policy</a>.")
        summary.text = Html.fromHtml(summaryHtml)
        summary.isClickable = true
        // Without LinkMovementMethod, the anchor built by Html.fromHtml would show but not respond
        // to taps.
        summary.movementMethod = LinkMovementMethod.getInstance()
        
        findViewById<Button>(R.id.AgreeBtn).setOnClickListener {
            if (prefs != null) {
                prefs!!.edit().putBoolean("GDPR_consent", true).apply()
            }
            startActivity(Intent(this@ConsentGDPRActivity, MainActivity::class.java))
            // Finishing here keeps back from MainActivity from returning to the consent screen.
            finish()
        }
        
        findViewById<Button>(R.id.PPBtn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)))
        }
    }
}
