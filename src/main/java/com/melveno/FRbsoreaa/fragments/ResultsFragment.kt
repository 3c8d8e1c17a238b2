package com.melveno.FRbsoreaa.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.adapters.ResultsListViewAdapter
import com.melveno.FRbsoreaa.helpers.Objects

class ResultsFragment : Fragment() {

    var answers:ArrayList<String?>? = null
    var correctAnswers:ArrayList<String?>? = null
    var questions:ArrayList<String?>? = null


    companion object{
        /**
         * One fragment instance is kept, and the results list and counters are shared through the
         * companion object.
         */
        private var instance: ResultsFragment? = null
        fun getInstance(): ResultsFragment?{
            if (instance == null){
                instance = ResultsFragment()
            }
            return instance
        }
        private val resultsList = ArrayList<Objects.ListOfResults?>()


        private var isCorrect:Boolean? = null

        private var mCorrectAnswers = 0
        private var mIncorrectAnswers= 0

    }



    private var adapter: ResultsListViewAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_title_and_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title: TextView = view.findViewById(R.id.title)
        title.visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(context)
        adapter = ResultsListViewAdapter(context, resultsList)
        view.findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // Counters and rows are reset first, so showing the view again rebuilds the results
        // instead of adding to them.
        Thread(Runnable {
            mCorrectAnswers = 0
            mIncorrectAnswers = 0
            val rows = ArrayList<Objects.ListOfResults?>()
            questions?.let {
                // answers and correctAnswers need at least as many entries as questions, since
                // each is read by the same index.
                for (i in it.indices){
                    isCorrect = answers?.get(i) == correctAnswers?.get(i)
                    if (isCorrect == true) mCorrectAnswers ++
                    else mIncorrectAnswers ++
                    rows.add(Objects.ListOfResults(questions?.get(i),answers?.get(i), correctAnswers?.get(i), isCorrect, null, null))
                }
                // header row with the totals, followed by an empty row
                rows.add(0, null)
                rows.add(0, Objects.ListOfResults(null,null, null, null, mCorrectAnswers.toString(), mIncorrectAnswers.toString()))
                // The rows are built on the worker thread; the list the adapter reads is replaced
                // and the adapter notified on the UI thread.
                activity?.runOnUiThread {
                    resultsList.clear()
                    resultsList.addAll(rows)
                    adapter?.notifyDataSetChanged()
                }
            }
        }).start()
    }
}
