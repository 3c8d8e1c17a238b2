/*
 * Holds plain, all-nullable data records for the quiz code: a test name, a question with three
 * options and its correct option, one result row, a category with two translation strings, and a
 * fragment paired with a title.
 */
package com.melveno.FRbsoreaa.helpers

import androidx.fragment.app.Fragment

class Objects {
    data class TestArrayList(val TestName: String)
    data class AllTestInfo(val question:String?,
                           val first_option:String?,
                           val second_option:String?,
                           val third_option:String?,
                           val correct_option:String?
                           )
    /**
     * correctNum and incorrectNum are Strings rather than numbers, so callers must format counts
     * before storing them here.
     */
    data class ListOfResults(
        val question:String?,
        val answer:String?,
        val correctAnswer: String?,
        val correct: Boolean?,
        val correctNum:String?,
        val incorrectNum:String?
    )
    data class CategoriesArrayList(val categoryName: String?, val arTranslate:String?, val frTranslate: String?)
    data class FragmentRepr(val fragment: Fragment?, val title:String?)
}
