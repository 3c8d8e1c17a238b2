/*
 * Runs the launch path under Robolectric. The splash screen reads the consent answer, then starts
 * either the consent screen or MainActivity after a delay, and the bundled database must hold the
 * rows the screens show. The consent screen is checked for its policy link and for how ad requests
 * change once the user agrees. Preferences persist within a test, so each step sets or clears the
 * keys it relies on.
 */
package com.melveno.FRbsoreaa

import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.melveno.FRbsoreaa.AppHost.prefs
import com.melveno.FRbsoreaa.ads.ConsentUpdateInfoAdmob
import com.melveno.FRbsoreaa.helpers.SQLiteHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppHost.finishAll()

    /** Starts the splash and runs it until its task has read the consent answer. */
    private fun splash(): SplashScreenActivity {
        val splash = AppHost.start(SplashScreenActivity::class.java)
        AppHost.runUntil { prefs.getBoolean("isChecked", false) }
        // A condition that never holds makes runUntil just run ten 20 ms looper steps, so the
        // task's follow-up posts can arrive.
        AppHost.runUntil(10) { false }
        return splash
    }

    @Test
    fun firstLaunchOpensTheBundledDatabaseAndAsksForConsent() {
        val splash = splash()
        assertTrue(splash.isFinishing)
        // With no GDPR_consent stored, the splash hands over to ConsentGDPRActivity.
        assertEquals(ConsentGDPRActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val db = SQLiteHelper(app).newInstance()!!
        // Each of these 29 tables must give exactly three words and three examples.
        for (table in ("dama2ir dama2ir_motasila milkia kainona zaman_madi zaman_mosta9bal adawat_istifham af3al " +
                "adawat_nafiy adawat_mo9arana horof_ljar alhala akel ar9am layam alwan aljaw malabis hayawanat " +
                "mihan ajza2_ljism al3a2ila sifat itijahat amakin madrassa sou9 safar al3ibarat").split(" ")) {
            for (rows in listOf(db.getWordsFromDB(table)!!, db.getExamplesFromDB(table)!!)) {
                assertEquals(table, 3, rows.size)
                // Arabic is shown in ARText, French in FRText and spoken
                rows.forEach { assertTrue(table, it.arTranslate!![0] in '\u0600'..'\u06FF' && it.frTranslate!![0] < '\u0600') }
            }
        }
        // The placement test table holds five questions, each with its correct answer among its
        // three options.
        val questions = db.getAllTest("testA1")!!
        assertEquals(5, questions.size)
        questions.forEach { assertTrue(it.correct_option in listOf(it.first_option, it.second_option, it.third_option)) }
    }

    @Test
    fun launchOpensMainAfterTheSplashWhenConsentIsGivenOrNotNeeded() {
        prefs.edit().putBoolean("GDPR_consent", true).commit()
        val splash = splash()
        // MainActivity must not start within 7 looper seconds of the splash, and must have started
        // by 8.
        AppHost.pass(7)
        assertNull(shadowOf(app).nextStartedActivity)
        AppHost.pass(1)
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // checkEEA keeps its first answer: a user stored as outside the EEA needs no consent
        prefs.edit().clear().putBoolean("isChecked", true).putBoolean("isUserFromEEA", false).commit()
        assertFalse(ConsentUpdateInfoAdmob(app).checkEEA())
        splash()
        // GDPR_consent was cleared above, yet MainActivity follows, because the stored answer puts
        // the user outside the EEA.
        AppHost.pass(8)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun consentScreenLinksThePolicyAndAgreeOpensMain() {
        prefs.edit().putBoolean("GDPR_consent", true).commit()
        val consent = AppHost.start(ConsentGDPRActivity::class.java)
        // Opening the consent screen resets a stored consent to false.
        assertFalse(prefs.getBoolean("GDPR_consent", true))
        val summary = consent.findViewById<TextView>(R.id.sumPrivacy)
        // single() fails unless the summary holds exactly one link.
        val link = (summary.text as Spanned).getSpans(0, summary.length(), URLSpan::class.java).single()
        assertEquals("https://policy.example/privacy-policy", link.url)

        consent.findViewById<TextView>(R.id.PPBtn).performClick()
        // The policy button opens the same address as the summary's link.
        assertEquals(Uri.parse(link.url), shadowOf(app).nextStartedActivity.data)

        // until the user in the EEA agrees, ads are asked for without personalisation
        val npa = { ConsentUpdateInfoAdmob(app).adRequest()!!.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa") }
        assertEquals("1", npa())
        consent.findViewById<TextView>(R.id.AgreeBtn).performClick()
        assertTrue(prefs.getBoolean("GDPR_consent", false))
        assertNull(npa())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(consent.isFinishing)
    }
}
