/*
 * Wraps Android's TextToSpeech engine to speak French text. Creating an instance starts the engine
 * with itself as the init listener, and onInit then sets the speech rate and the French language
 * on a background thread. If French data is missing, onInit opens the installer. toSpeech speaks
 * on a new thread and replaces anything still queued, failures show a toast when the context is an
 * Activity, and shutDown releases the engine.
 */
package com.melveno.FRbsoreaa.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.speech.tts.TextToSpeech
import android.widget.Toast

import java.util.Locale

class TextToSpeak(private val context: Context?) : TextToSpeech.OnInitListener {

    private val tts: TextToSpeech? = TextToSpeech(context, this)

    companion object {
        // Below the engine's normal rate of 1.0, so speech comes out slower.
        private const val defaultSpeechRate = 0.65f
    }

    fun shutDown() {
        tts?.shutdown()
    }

    override fun onInit(status: Int) {
        val runnable = Runnable {
            try {
                if (status == TextToSpeech.SUCCESS) {

                    tts?.setSpeechRate(defaultSpeechRate)

                    tts?.language = Locale.FRENCH

                    val result = tts?.setLanguage(Locale.FRENCH)

                    // When the engine lacks French data or does not support French, it opens the
                    // engine's data installer and then asks for French again.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        val installIntent = Intent()
                        installIntent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                        context?.startActivity(installIntent)
                        tts?.setLanguage(Locale.FRENCH)
                    }
                }
            }catch (e:Exception){
                showToast()
            }
        }
        Thread(runnable).start()
    }


    private fun showToast() {
        // With a context that is not an Activity, the safe cast gives null and no toast is shown.
        try {
            (context as? Activity)?.runOnUiThread(Runnable { Toast.makeText(context, "لقد حدث خطأ اثناء محاولة تشغيل الناطق", Toast.LENGTH_LONG).show() })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun toSpeech(text: String?) {
        val runnable = Runnable {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops any pending speech; API 21 and later use the overload that
                    // takes a Bundle and an utterance id.
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
                } else {
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            } catch (e: Exception) {
                showToast()
            }
        }
        Thread(runnable).start()
    }
}
