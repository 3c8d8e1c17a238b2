/*
 * Plays the placement test in TestPlaceActivity. Questions come from the testA1 table, one of
 * three answer cards is picked per question, and the next button moves on. After the fifth
 * question, ResultsFragment lists a summary row, an ad row and one row per question.
 */
package com.melveno.FRbsoreaa

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melveno.FRbsoreaa.fragments.ResultsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlacementTest {

    private lateinit var test: TestPlaceActivity

    private fun text(id: Int) = test.findViewById<TextView>(id).text.toString()

    private fun card(i: Int) = test.findViewById<CardView>(listOf(R.id.card_view1, R.id.card_view2, R.id.card_view3)[i])

    @After
    fun tearDown() = AppHost.finishAll()

    @Test
    fun oneCardIsPickedAtATimeAndNextWaitsForIt() {
        test = AppHost.start(TestPlaceActivity::class.java)
        val next = test.findViewById<View>(R.id.nextBut)
        assertEquals("Q: 1 / 5", text(R.id.mQuestionNumber))
        assertEquals("ما معنى كلمة « chat » ؟", text(R.id.question))
        assertEquals(listOf("كلب", "قط", "حصان"), listOf(R.id.option1, R.id.option2, R.id.option3).map { text(it) })
        // Next stays disabled, and a click on it does nothing, until a card is picked.
        assertFalse(next.isEnabled)
        next.performClick()
        assertEquals("Q: 1 / 5", text(R.id.mQuestionNumber))

        card(0).performClick()
        // Picking a second card unselects the first, so only card 2 stays selected and coloured.
        card(2).performClick()
        assertEquals(listOf(false, false, true), (0..2).map { card(it).isSelected })
        assertEquals(ContextCompat.getColor(test, R.color.selectedWhite), card(2).cardBackgroundColor.defaultColor)
        assertEquals(ContextCompat.getColor(test, R.color.colorPrimary), card(0).cardBackgroundColor.defaultColor)
        assertTrue(next.isEnabled)
        next.performClick()
        // Moving on clears the choice, so next is disabled again for question 2.
        assertEquals("Q: 2 / 5", text(R.id.mQuestionNumber))
        assertFalse(next.isEnabled)
    }

    @Test
    fun placementTestRunsThroughTestA1AndShowsTheMarkedResults() {
        test = AppHost.start(TestPlaceActivity::class.java)
        // correct, wrong, correct, wrong, correct
        listOf(1, 1, 2, 1, 1).forEachIndexed { q, pick ->
            assertEquals("Q: ${q + 1} / 5", text(R.id.mQuestionNumber))
            // On the last question, the next button is relabelled to lead to the results.
            if (q == 4) assertEquals("عرض النتائج", text(R.id.nextBut))
            card(pick).performClick()
            test.findViewById<View>(R.id.nextBut).performClick()
        }
        assertTrue(AppHost.runUntil { test.supportFragmentManager.findFragmentByTag("resultsFragment")?.view != null })
        val list = test.supportFragmentManager.findFragmentByTag("resultsFragment")!!.view!!
            .findViewById<RecyclerView>(R.id.listView)
        // Waiting for four bound rows lets rows 0 to 3 be read below, since
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        assertTrue(AppHost.runUntil { list.childCount >= 4 })
        // One summary row, one ad row and five question rows: 1 + 1 + 5 = 7.
        assertEquals(7, list.adapter!!.itemCount)
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        val rowText = { i: Int, id: Int -> row(i).findViewById<TextView>(id).text.toString() }
        // Three right and two wrong answers, as picked above.
        assertEquals("3", rowText(0, R.id.correctAnswerNum))
        assertEquals("2", rowText(0, R.id.incorrectAnswerNum))
        assertNotNull(row(1).findViewById(R.id.admob_ad_container))
        assertEquals("قط", rowText(2, R.id.correctAnswer))
        assertEquals("Q: 1", rowText(2, R.id.questionNumber))
        // Row 3 is question 2, answered wrong, so it fills the fields for both answers and the
        // question text.
        assertEquals("es", rowText(3, R.id.incorrectAnswer))
        assertEquals("suis", rowText(3, R.id.InmcorrectAnswer))
        assertEquals("Je ___ étudiant.", rowText(3, R.id.inQuestion))

        // shown again, the results are rebuilt off the UI thread, and the list changes on it
        val results = ResultsFragment.getInstance()!!
        results.questions = arrayListOf("q"); results.answers = arrayListOf("a"); results.correctAnswers = arrayListOf("a")
        test.supportFragmentManager.beginTransaction().detach(results).commitNow()
        test.supportFragmentManager.beginTransaction().attach(results).commitNow()
        val shown = results.view!!.findViewById<RecyclerView>(R.id.listView).adapter!!
        // This gives real time for the background rebuild to finish; with the looper not run, the
        // adapter still shows the old seven rows.
        Thread.sleep(500)
        assertEquals(7, shown.itemCount)
        // Once the looper runs, the posted update leaves one summary row, one ad row and one
        // question row: 3.
        assertTrue(AppHost.runUntil { shown.itemCount == 3 })
    }
}
