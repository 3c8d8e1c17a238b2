/*
 * Runs a three-option quiz over the "testA1" rows loaded through SQLiteHelper, then passes the
 * recorded answers to ResultsFragment. onCreate sets up ads, resets the shared state with clear(),
 * loads the questions and shows the first one with nextQuestion(). Tapping a card calls
 * onClickOption, which selects that card and enables the next button. The button's listener
 * records the choice with saveResults(), advances count, and then either shows the next question
 * or shows the interstitial and swaps in the results fragment. The question list, counters and
 * answer lists live in the companion object, so they outlive a single activity instance and must
 * be cleared before each run.
 */
package com.melveno.FRbsoreaa

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.melveno.FRbsoreaa.ads.InterstitialAdLoader
import com.melveno.FRbsoreaa.ads.NativeAdLoader
import com.melveno.FRbsoreaa.fragments.ResultsFragment
import com.melveno.FRbsoreaa.helpers.Objects
import com.melveno.FRbsoreaa.helpers.SQLiteHelper
import kotlinx.android.synthetic.main.activity_test_place.*

class TestPlaceActivity : AppCompatActivity() {

    // Held as a field so the results step can show the ad that setupAds loaded.
    var mInterstitialAd : InterstitialAdLoader? = null

    private fun setupAds() {
        MobileAds.initialize(this, getString(R.string.app_id))

        AudienceNetworkAds.initialize(this)

        val nativeAds = NativeAdLoader(this, admob_ad_container, fan_ad_container).newInstance()
        nativeAds?.loadAdmobNativeAd()

        mInterstitialAd = InterstitialAdLoader(this)
        mInterstitialAd?.loadAdmobAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_place)

        setupAds()

        // The companion lists persist across activity instances, so without this reset a new run
        // would append to the previous run's answers.
        clear()

        val  sqLiteHelper = SQLiteHelper(this).newInstance()

        allTestQuestions = sqLiteHelper?.getAllTest("testA1")

        // Stays null if the helper returned null, and the click listener then treats the count as
        // 0.
        questionCount = allTestQuestions?.size

        // count is 0 after clear(), so this shows the first question.
        nextQuestion()

        nextBut.setOnClickListener (object : View.OnClickListener {

            override fun onClick(view: View?) {
                // With no card selected the click does nothing; if saving fails, a toast is shown
                // and the activity is finished.
                if (card_view1.isSelected || card_view2.isSelected || card_view3.isSelected) {
                    try {
                        saveResults()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@TestPlaceActivity, "حدث خطأ", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                } else {
                    return
                }

                // With 10 questions, answering the ninth makes count 9, which equals size minus
                // one, so the button switches to the results label before the last question is
                // shown. Answering the tenth makes count 10, which opens the results.
                count++

                if (count == (questionCount ?: 0) -1) {
                    nextBut.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_library_books_black_24dp, 0)
                    nextBut.text = "عرض النتائج"
                    nextQuestion()
                } else if ( count < (questionCount ?: 0) ) {
                    nextQuestion()
                } else if (count == (questionCount ?: 0)) {

                    // The fragment transaction is built on a new thread, while the interstitial's
                    // show() is posted back to the UI thread.
                    val thread = Thread (object : Runnable {
                        override fun run() {
                            val manager = supportFragmentManager
                            val transaction = manager.beginTransaction()

                            val rFragment = ResultsFragment.getInstance()
                            // Hands over the three parallel lists, so the fragment can line up
                            // each question with the chosen and correct answers.
                            rFragment?.answers = answers
                            rFragment?.questions = questions
                            rFragment?.correctAnswers = correctAnswers

                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    mInterstitialAd?.show()
                                }
                            })

                            transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_top)

                            if (rFragment == null) return

                            transaction.replace(R.id.testPlaceFragmentFrame, rFragment, "resultsFragment")
                            transaction.commit()
                        }
                    })

                    thread.start()

                }
            }
        })

    }

    // Appends one entry to each of the three lists, so index i in all of them refers to the same
    // question. The entry holds the text of the selected option, not its position, and nothing is
    // added when no card is selected.
    fun saveResults() {


        if(card_view1.isSelected) {
            answers.add(allTestQuestions?.get(count)?.first_option)
            questions.add(allTestQuestions?.get(count)?.question)
            correctAnswers.add(allTestQuestions?.get(count)?.correct_option)
        }else if (card_view2.isSelected) {
            answers.add(allTestQuestions?.get(count)?.second_option)
            questions.add(allTestQuestions?.get(count)?.question)
            correctAnswers.add(allTestQuestions?.get(count)?.correct_option)
        } else if (card_view3.isSelected) {
            answers.add(allTestQuestions?.get(count)?.third_option)
            questions.add(allTestQuestions?.get(count)?.question)
            correctAnswers.add(allTestQuestions?.get(count)?.correct_option)
        }


    }

    // Disables the next button until an option is picked. The label is 1-based, so count 0 with 10
    // questions reads "Q: 1 / 10".
    @SuppressLint("SetTextI18n")
    fun nextQuestion() {

        nextBut.isEnabled = false

        clearCards()

        val questionNumber = count + 1
        val totalQuestions = allTestQuestions?.size

        mQuestionNumber.text = "Q: $questionNumber / $totalQuestions"

        question.text = allTestQuestions?.get(count)?.question

        option1.text = allTestQuestions?.get(count)?.first_option

        option2.text = allTestQuestions?.get(count)?.second_option

        option3.text = allTestQuestions?.get(count)?.third_option

        // Questions containing Latin letters use the English font, all others the Arabic one
        if (allTestQuestions?.get(count)?.question?.any { alphabet.contains(it, true) } == true) {
            question.typeface = Typeface.createFromAsset(assets, "fonts/en_font.ttf")
        } else {
            question.typeface = Typeface.createFromAsset(assets, "fonts/ar_font.ttf")
        }

    }

    // Resets all three cards to the primary colour and unselected, so after onClickOption exactly
    // one card is selected.
    private fun clearCards() {
        card_view1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        card_view2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        card_view3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

        card_view1.isSelected = false
        card_view2.isSelected = false
        card_view3.isSelected = false
    }

    public fun onClickOption(view: View) {
        // The cast throws if the clicked view is not a CardView.
        val selected = view as CardView
        clearCards()
        nextBut.isEnabled = true
        selected.isSelected = true
        selected.setCardBackgroundColor(ContextCompat.getColor(this, R.color.selectedWhite))
    }

    companion object {

        var questionCount: Int? = null

        private var TEST_NAME:String? = null

        /**
         * Matched with ignoreCase, so uppercase Latin letters also select the English font.
         */
        private const val alphabet = "abcdefghijklmnopqrstuvwxyz"

        var count = 0

        val questions = ArrayList<String?>()
        val answers = ArrayList<String?>()
        val correctAnswers = ArrayList<String?>()

        private var allTestQuestions: ArrayList<Objects.AllTestInfo>? = ArrayList<Objects.AllTestInfo>()

        /**
         * Restores the start-of-run state that onCreate relies on before loading questions.
         */
        fun clear() {

            questions.clear()
            answers.clear()
            correctAnswers.clear()
            allTestQuestions?.clear()
            count = 0
            questionCount = null
            TEST_NAME = null
        }
    }

}
