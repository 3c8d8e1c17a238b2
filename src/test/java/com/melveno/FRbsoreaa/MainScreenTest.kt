/*
 * Drives MainActivity under Robolectric through its tabs, category pages, speech, reminder alarm,
 * notification and back-button paths. Each test starts the activity with main(), reaches fragments
 * through their shared getInstance objects, and waits on the main looper with AppHost.runUntil
 * wherever lists fill or views appear later. Preferences, toasts and dialogs carry over within a
 * test, so counts such as AdCount and shown toasts build up across steps.
 */
package com.melveno.FRbsoreaa

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melveno.FRbsoreaa.AppHost.prefs
import com.melveno.FRbsoreaa.fragments.WordsFragment
import com.melveno.FRbsoreaa.helpers.Helper
import com.melveno.FRbsoreaa.helpers.NotificationReceiver
import com.melveno.FRbsoreaa.helpers.RateAppDialog
import com.melveno.FRbsoreaa.mainFragments.CategoriesFragment
import com.melveno.FRbsoreaa.mainFragments.TestsFragment
import com.melveno.FRbsoreaa.mainFragments.TextToSpeechFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppHost.finishAll()

    /** Starts MainActivity and waits for its start-up thread. */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java), created: (MainActivity) -> Unit = {}): MainActivity {
        val main = AppHost.start(MainActivity::class.java, intent, created)
        // FirstOpen turning false marks the start-up thread's work as done; the assert fails if
        // that takes more than 400 looper steps.
        assertTrue(AppHost.runUntil { !prefs.getBoolean("FirstOpen", true) })
        return main
    }

    private fun list(fragment: Fragment?, id: Int): RecyclerView {
        val list = fragment!!.view!!.findViewById<RecyclerView>(id)
        // A RecyclerView has children only once its adapter has rows and a layout pass has run.
        assertTrue(AppHost.runUntil { list.childCount > 0 })
        return list
    }

    private fun spoken() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText }

    private fun clickRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        // findViewHolderForAdapterPosition gives null until the row is laid out, so the scroll is
        // followed by a wait.
        AppHost.runUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun mainScreenShowsFourTabsThatFadeAndShowTheirPages() {
        var main = main()
        val view = main.mainFragment!!.view!!
        val tabs = view.findViewById<TabLayout>(R.id.mainTabLayout)
        val tab = { i: Int -> tabs.getTabAt(i)!!.customView!! }
        assertEquals(listOf("الاصناف", "كلمات و عبارات", "اختبار المستوى", "الناطق"),
            (0 until tabs.tabCount).map { (tab(it) as TextView).text.toString() })

        tabs.getTabAt(2)!!.select()
        // A condition that never holds makes runUntil just run the looper for five 20 ms steps, so
        // the page change settles.
        AppHost.runUntil(5) { false }
        assertEquals(2, view.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
        @Suppress("DEPRECATION")
        assertTrue(TestsFragment.getInstance()!!.userVisibleHint)
        // Restarting the tab's fade at time 0 and sampling it at 1000 ms gives the alpha it ends
        // at: 1 for the selected tab 2, 0.5 for the unselected tab 0.
        val alpha = { v: View ->
            Transformation().also { v.animation.apply { startTime = 0 }.getTransformation(1000, it) }.alpha
        }
        assertEquals(1f, alpha(tab(2)))
        assertEquals(0.5f, alpha(tab(0)))

        TestsFragment.getInstance()!!.view!!.findViewById<View>(R.id.startTestButton).performClick()
        assertEquals(TestPlaceActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // a recreated activity (rotation) shows each fragment once, and the words again
        main = AppHost.recreate(main)
        AppHost.runUntil(5) { false }
        // Only the two top-level fragments remain after recreation, each once, under its own tag.
        assertEquals(listOf("MainFragment", "CategoryContentFragment"), main.supportFragmentManager.fragments.map { it.tag })
        assertEquals(listOf("مرحبًا", "bonjour"), AppHost.texts(list(WordsFragment.getInstance(), R.id.wordsListView)).take(2))
    }

    @Test
    fun mainScreenActionsStartTheirIntents() {
        val main = main()
        val click = { id: Int ->
            main.mainFragment!!.view!!.findViewById<View>(id).performClick()
            shadowOf(app).nextStartedActivity
        }
        // The share action wraps its text intent in a chooser, so the text is read from the
        // wrapped EXTRA_INTENT.
        val share = click(R.id.shareButton)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(main.getString(R.string.share_text),
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Uri.parse("market://details?id=com.melveno.FRbsoreaa"), click(R.id.rateButton).data)
        assertEquals("mailto", click(R.id.contactUsButton).data?.scheme)
        assertEquals(Uri.parse("https://privacy.example/privacy-policy"), click(R.id.privacyPolicyButton).data)
    }

    @Test
    fun categoryTapShowsItsWordsAndExamplesThatSpeakAndBackReturns() {
        val main = main()
        val grid = list(CategoriesFragment.getInstance(), R.id.listView)
        // One grid cell per category, in two columns on a normal screen.
        assertEquals(29, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        clickRow(grid, 0)
        // The category tap is the first counted tap, so AdCount goes from 0 to 1.
        assertEquals(1, prefs.getInt("AdCount", 0))
        val content = main.supportFragmentManager.findFragmentByTag("CategoryContentFragment")!!
        // Opening a category hides MainFragment rather than removing it, so back can show it again
        // unchanged.
        assertTrue(AppHost.runUntil { content.isVisible && main.mainFragment!!.isHidden })
        val pages = content.view!!.findViewById<ViewPager>(R.id.contentViewPager)
        // The ViewPager's children are the two RecyclerView pages, words first, then examples.
        val page = { i: Int -> pages.getChildAt(i) as RecyclerView }
        // Each page waits for three rows, the size of every category table.
        AppHost.runUntil { page(0).childCount == 3 && page(1).childCount == 3 }
        assertEquals("الضمائر", content.view!!.findViewById<TextView>(R.id.categoryTitle).text)
        // Each word row shows its Arabic text, then its French text, so three rows give six texts.
        assertEquals(listOf("أنا", "je", "أنتَ", "tu", "نحن", "nous"), AppHost.texts(page(0)))
        assertEquals(listOf("أنا طالب.", "Je suis étudiant."), AppHost.texts(page(1)).take(2))

        clickRow(page(0), 0)
        // Tapping a word speaks its French side.
        assertTrue(AppHost.runUntil { spoken() == "je" })

        main.onBackPressed()
        assertTrue(AppHost.runUntil { content.isHidden && main.mainFragment!!.isVisible })

        // The same content fragment and pager are reused for another category; setCategoryName
        // sets the pager's adapter again, so the pages hold the new table's rows.
        clickRow(grid, 15)
        assertTrue(AppHost.runUntil { content.isVisible && page(0).childCount == 3 })
        assertEquals("الالوان", content.view!!.findViewById<TextView>(R.id.categoryTitle).text)
        assertEquals(listOf("أحمر", "rouge"), AppHost.texts(page(0)).take(2))
    }

    @Test
    fun categoriesTakeThreeColumnsOnLargeScreens() {
        assertNull(Helper.isLargeScreen(null))
        assertFalse(Helper.isLargeScreen(app)!!)
        // The large qualifier is added before MainActivity starts, so the grid is built with three
        // columns.
        RuntimeEnvironment.setQualifiers("+large")
        assertTrue(Helper.isLargeScreen(app)!!)
        main()
        val grid = list(CategoriesFragment.getInstance(), R.id.listView)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun wordsTabListsWordsAndSpeechTabSpeaksTypedText() {
        val view = main().mainFragment!!.view!!
        val words = list(WordsFragment.getInstance(), R.id.wordsListView)
        assertEquals(listOf("مرحبًا", "bonjour"), AppHost.texts(words).take(2))

        // Tab 3 is not next to the first page, so with the ViewPager's default of one page kept on
        // each side, its fragment's view is created only once the tab is selected, hence the wait.
        view.findViewById<TabLayout>(R.id.mainTabLayout).getTabAt(3)!!.select()
        assertTrue(AppHost.runUntil { TextToSpeechFragment.getInstance()!!.view != null })
        val speech = TextToSpeechFragment.getInstance()!!.view!!
        speech.findViewById<EditText>(R.id.edt_text).setText("Bonjour tout le monde")
        speech.findViewById<View>(R.id.btn_speech).performClick()
        assertTrue(AppHost.runUntil { spoken() == "Bonjour tout le monde" })
    }

    @Test
    fun dailyReminderIsSetAtTenAndPostsWhenTheAppIsNotRunning() {
        main()
        // single() requires exactly one scheduled alarm; it must repeat daily and wake the device.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The trigger time, read in the local time zone, must fall at 10:00.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(10, at[Calendar.HOUR_OF_DAY])
        assertEquals(0, at[Calendar.MINUTE])

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        NotificationReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // Under the default process list, while MainActivity is running, the receiver posts
        // nothing.
        assertEquals(0, notifications.allNotifications.size)
        // the alarm wakes the app's process in the background
        val woken = ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE }
        // With a process list of one entry of service importance, the receiver posts exactly one
        // notification.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(woken))
        NotificationReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // Tapping the notification opens MainActivity with the extra that marks a notification
        // launch.
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getBooleanExtra("LearnEveryDayNotification", false))
    }

    @Test
    fun notificationOpensTheWordsTabThatScrollsOnceToARandomWord() {
        val intent = Intent(app, MainActivity::class.java).putExtra("LearnEveryDayNotification", true)
        // The check runs inside created, after onCreate and before the fragments start, so the
        // scroll flag is already set while MainActivity is being created.
        val main = main(intent) { assertTrue(WordsFragment.getInstance()!!.scrollToRandomPosition) }
        assertEquals(1, main.mainFragment!!.view!!.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
        list(WordsFragment.getInstance(), R.id.wordsListView)
        // Once the list has rows, the flag has been used and turned off, so the random scroll
        // happens only once.
        assertFalse(WordsFragment.getInstance()!!.scrollToRandomPosition)
    }

    @Test
    fun backOnTheMainScreenRatesFirstThenWarnsThenExits() {
        var main = main()
        main.onBackPressed()
        // The first back press, while the app is not rated, shows the rate dialog instead of
        // leaving.
        assertTrue(ShadowDialog.getLatestDialog() is RateAppDialog)
        main.onBackPressed()
        // The second back press shows one toast and the activity stays open; the third press
        // finishes it.
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        prefs.edit().putBoolean("isRated", true).commit()
        main = main()
        // The rate dialog from the first run is forgotten, so the null below shows that this run
        // opened none.
        ShadowDialog.reset()
        main.onBackPressed()
        assertNull(ShadowDialog.getLatestDialog())
        // The toast count includes the one from the first run: 1 + 1 = 2.
        assertEquals(2, ShadowToast.shownToastCount())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateDialogRatesOnTheSecondPositiveTapAndNegativeStopsAsking() {
        val main = main()
        val dialog = { RateAppDialog(main, prefs).apply { show() } }
        val click = { d: RateAppDialog, id: Int -> d.findViewById<View>(id).performClick() }

        var d = dialog()
        click(d, R.id.positiveButton)
        // The first positive tap moves the dialog to its second step: the title is hidden, the
        // text is shown, and nothing is stored yet.
        assertEquals(View.GONE, d.findViewById<View>(R.id.dialogTitle).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.dialogText).visibility)
        assertFalse(prefs.getBoolean("isRated", false))
        // The second positive tap stores isRated, opens the store page and closes the dialog.
        click(d, R.id.positiveButton)
        assertTrue(prefs.getBoolean("isRated", false))
        assertEquals(Uri.parse("market://details?id=com.melveno.FRbsoreaa"), shadowOf(app).nextStartedActivity.data)
        assertFalse(d.isShowing)

        prefs.edit().clear().commit()
        d = dialog()
        click(d, R.id.positiveButton)
        // Negative on the second step closes the dialog without storing isRated.
        click(d, R.id.negativeButton)
        assertFalse(prefs.getBoolean("isRated", false))
        assertFalse(d.isShowing)

        d = dialog()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.dialogTitle).visibility)
        // Negative on the first step stores isRated, so the app stops asking.
        click(d, R.id.negativeButton)
        assertTrue(prefs.getBoolean("isRated", false))
        assertFalse(d.isShowing)
    }
}
