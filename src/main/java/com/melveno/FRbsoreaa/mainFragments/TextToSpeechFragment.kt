/*
 * Lets the user type text and hear it spoken through the text-to-speech helper owned by
 * MainActivity, with a native ad below. onViewCreated borrows the activity's tts, wires the speech
 * button and then calls setupAds. Each click reads the edit field at that moment and passes its
 * text to toSpeech.
 */
package com.melveno.FRbsoreaa.mainFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment

import com.facebook.ads.NativeAdLayout
import com.melveno.FRbsoreaa.MainActivity
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.ads.NativeAdLoader
import com.melveno.FRbsoreaa.helpers.TextToSpeak

class TextToSpeechFragment : Fragment()  {

    /**
     * Stays null when the host activity is not a MainActivity, and then clicks speak nothing.
     */
    private var tts: TextToSpeak? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_text_to_speech , container , false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tts = (activity as? MainActivity)?.tts
        val btnSpeech: AppCompatImageButton? = view.findViewById(R.id.btn_speech)
        btnSpeech?.setOnClickListener {
            // The field is looked up on each click, so whatever was typed after the view was
            // created is spoken.
            val edtText: AppCompatEditText? = view.findViewById(R.id.edt_text)
            tts?.toSpeech(edtText?.text.toString())
        }
        setupAds()
    }

    companion object{
        private var instance: TextToSpeechFragment? = null
        /**
         * Returns one shared fragment, created on first use.
         */
        fun getInstance(): TextToSpeechFragment? {
            if (instance == null){
                instance = TextToSpeechFragment()
            }
            return instance
        }
    }


    private fun setupAds() {
        NativeAdLoader(
            context,
            view?.findViewById<ViewGroup>(R.id.admob_ad_container), view?.findViewById<NativeAdLayout>(R.id.fan_ad_container)
        ).newInstance()?.loadAdmobNativeAd();
    }
}
